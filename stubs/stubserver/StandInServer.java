// Stand-in for the company's server (not the real one): the JDK's HttpServer in front of a fresh
// in-memory H2 database (MODE=MSSQLServer) seeded from /seed.sql on the class path.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.h2.tools.RunScript;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    public static final String URL_FLAGS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static final AtomicInteger COUNTER = new AtomicInteger();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    final Connection db;
    private final Methods methods;

    private StandInServer(int port) throws Exception {
        String url = "jdbc:h2:mem:standin" + COUNTER.incrementAndGet() + "_" + System.nanoTime() + URL_FLAGS;
        db = new org.h2.Driver().connect(url, new Properties());
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.sql")) {
            if (in == null) throw new IOException("seed.sql not found on the class path");
            RunScript.execute(db, new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        methods = new Methods(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with its own freshly seeded database. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server failed to start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            db.close();
        } catch (SQLException ignored) {
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running at http://127.0.0.1:" + s.port() + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
            if (parts.length < 2 || !parts[0].equalsIgnoreCase("V1")) {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equalsIgnoreCase("GET") && parts[1].equalsIgnoreCase("LOCAL-IMAGE")) {
                try (InputStream in = StandInServer.class.getResourceAsStream("/placeholder.png")) {
                    send(ex, 200, "image/png", in.readAllBytes());
                }
            } else if (ex.getRequestMethod().equalsIgnoreCase("GET") && parts[1].equalsIgnoreCase("Local-Order-File")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                JsonObject client = methods.client(q.getOrDefault("client", ""));
                byte[] pdf = null;
                if (client != null && parts.length >= 5) {
                    String co = q.getOrDefault("co", "").isEmpty() ? str(client, "CO") : q.get("co");
                    String branch = q.getOrDefault("branch", "").isEmpty() ? str(client, "BRANCH") : q.get("branch");
                    pdf = OrderPdf.build(this, str(client, "COMPANYNAME"), co, branch, parts[3], parts[4]);
                }
                if (pdf == null) send(ex, 404, "text/plain", "Document Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/pdf", pdf);
            } else if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                JsonObject reply = methods.call(parts[1], new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- small JSON and SQL helpers shared by Methods and OrderPdf ----

    static JsonObject reply(String code, String message, JsonArray result) {
        JsonObject o = new JsonObject();
        o.addProperty("CODE", code);
        o.addProperty("MESSAGE", message);
        o.add("RESULT", result == null ? new JsonArray() : result);
        return o;
    }

    static JsonObject parse(String text) {
        JsonElement e = JsonParser.parseString(text.isBlank() ? "{}" : text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        try {
            String s = str(o, key).trim();
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Runs a query with parameters; each row is keyed by column label. Nulls become "" or 0. */
    JsonArray rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rows(rs);
            }
        }
    }

    static JsonArray rows(ResultSet rs) throws SQLException {
        JsonArray a = new JsonArray();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            JsonObject row = new JsonObject();
            for (int c = 1; c <= md.getColumnCount(); c++) {
                Object v = rs.getObject(c);
                String key = md.getColumnLabel(c);
                if (v instanceof BigDecimal) row.addProperty(key, ((BigDecimal) v).doubleValue());
                else if (v instanceof Number) row.addProperty(key, (Number) v);
                else if (v instanceof Boolean) row.addProperty(key, (Boolean) v);
                else if (v != null) row.addProperty(key, v.toString());
                else if (isNumeric(md.getColumnType(c))) row.addProperty(key, 0);
                else row.addProperty(key, "");
            }
            a.add(row);
        }
        return a;
    }

    private static boolean isNumeric(int t) {
        return t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT || t == Types.TINYINT || t == Types.DECIMAL
                || t == Types.NUMERIC || t == Types.DOUBLE || t == Types.FLOAT || t == Types.REAL;
    }

    JsonObject one(String sql, Object... args) throws SQLException {
        JsonArray a = rows(sql, args);
        return a.size() == 0 ? null : a.get(0).getAsJsonObject();
    }

    int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }
}

package com.solrinix.genesis_core.control;

import android.util.SparseArray;

import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.DOCDetails;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.POSTillMaster;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.StkLastSale;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysSalesRep;
import com.solrinix.genesis_core.model.SysUser;
import com.solrinix.genesis_core.model.TrolleyItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Blocking client of the company's server (run it off the main thread). Each call POSTs a JSON object
 * of its named arguments plus client/co/branch/usercode to ServerURL + "V1/" + method and reads
 * {"CODE", "MESSAGE", "RESULT": [rows]}. ErrorMessage is reset at each call and holds the last failure:
 * the server's MESSAGE when CODE is not "0", or the exception text. A failed call whose reply is a map
 * returns [0] the server's CODE, or "E-0006" when the server was not reached, and [1] the message.
 */
public class ServerConnection {

    private static final int TIMEOUT = 15000;

    /** Base URL, protocol + host + "/". */
    public String ServerURL = "";
    /** Last failure text; "" = the last call succeeded. */
    public StringBuilder ErrorMessage = new StringBuilder();

    public ServerConnection() {
    }

    public ServerConnection(String serverURL) {
        ServerURL = serverURL == null ? "" : serverURL;
    }

    /* ---------------- registration and sign-in ---------------- */

    /** Registers this install for a client code: the row {ServerCode, CompanyName, Primary_DB_NAME} or null. */
    public JSONObject RegisterDevice(String client, String appid) {
        return first(post("RegisterDevice", "client", client, "appid", appid));
    }

    /** The session row of a debtor (keys = LOCAL_SESSION pref keys) or null (ErrorMessage = the server's message). */
    public JSONObject DebtorLogin(String account, String password) {
        return first(post("DebtorLogin", "account", account, "password", password));
    }

    /** Downloads SysParam, AppParam and SysProperties into genesis_hub.db. */
    public boolean GetParameters() {
        return saveTableSet(post("GetParameters"));
    }

    public boolean Ping() {
        return ok(post("Ping"));
    }

    /* ---------------- look-ups ---------------- */

    /** The whole reply of a server-side query, or null when the server was not reached. */
    public JSONObject GetSQLResult(String sql) {
        return post("GetSQLResult", "sql", sql);
    }

    public SysUser GetUSER(String usercode) {
        JSONObject reply = post("GetUSER", "usercode", usercode);
        SysUser u = first(reply, SysUser.class);
        if (u != null) {
            try {
                JSONObject row = new JSONObject().put("_usercode", u.USERCODE).put("_name", u.NAME).put("COLUMN_DEFWH", u.DEFWH);
                GLOBAL_SESSION.myDB.replaceRows("SysUser", new JSONArray().put(row), "_usercode = ?", u.USERCODE);
            } catch (Exception e) {
                fail(e);
            }
        }
        return u;
    }

    public POSTillMaster GetPOSTill(String tillNo) {
        return first(post("GetPOSTill", "tillNo", tillNo), POSTillMaster.class);
    }

    /** All warehouses; also refills the local SysWH. The arguments are not used. */
    public List<SYSWH> GetWHes(int start, int count, boolean all) {
        JSONObject reply = post("GetWHes");
        List<SYSWH> list = list(reply, SYSWH.class);
        if (ok(reply)) {
            try {
                JSONArray rows = new JSONArray();
                for (SYSWH w : list) rows.put(new JSONObject().put("_code", w.WH).put("_name", w.WHNAME));
                GLOBAL_SESSION.myDB.replaceRows("SysWH", rows, null);
            } catch (Exception e) {
                fail(e);
            }
        }
        return list;
    }

    /** All sales reps; also refills the local SysSalesRep. The arguments are not used. */
    public List<SysSalesRep> GetSaleReps(int start, int count, boolean all) {
        JSONObject reply = post("GetSaleReps");
        List<SysSalesRep> list = list(reply, SysSalesRep.class);
        if (ok(reply)) {
            try {
                JSONArray rows = new JSONArray();
                for (SysSalesRep r : list)
                    rows.put(new JSONObject().put("_co", GLOBAL_SESSION.ACCOUNT_COMPANY).put("_branch", GLOBAL_SESSION.ACCOUNT_BRANCH).put("_code", r.RepCode).put("_name", r.RepName));
                GLOBAL_SESSION.myDB.replaceRows("SysSalesRep", rows, null);
            } catch (Exception e) {
                fail(e);
            }
        }
        return list;
    }

    /** The debtor, or null when unknown or on failure. */
    public DEBMaster GetDebtor(String appVersion, String account) {
        return first(post("GetDebtor", "appVersion", appVersion, "account", account), DEBMaster.class);
    }

    /** [0] "0" ok or the error code, [1] the server's message. */
    public SparseArray<String> DebtorChangePassword(String oldPassword, String newPassword, String confirmPassword, String account) {
        return codes(post("DebtorChangePassword", "oldPassword", oldPassword, "newPassword", newPassword, "confirmPassword", confirmPassword, "account", account));
    }

    /** The stock the debtor bought before. The last three arguments are not used. */
    public List<StkLastSale> GetLastSaleStock(String account, String priceCode, int start, int count, boolean all) {
        return list(post("GetLastSaleStock", "account", account, "priceCode", priceCode), StkLastSale.class);
    }

    /**
     * Downloads the promotions valid on today (SysContactDet, SysVariantHdr/Det, SysComboHdr,
     * SysComboPrices, POSVIPRewardDet) into genesis_hub.db. [0] "0" ok or the error code, [1] message.
     */
    public SparseArray<String> GetAllPromotions(String today, String account, String isVipMember, String vipNo, String txtp, String defAccount) {
        JSONObject reply = post("GetAllPromotions", "today", today, "account", account, "isVipMember", isVipMember, "vipNo", vipNo, "txtp", txtp, "defAccount", defAccount);
        SparseArray<String> map = codes(reply);
        if (ok(reply) && !saveTableSet(reply)) {
            map.put(0, "E-0006");
            map.put(1, ErrorMessage.toString());
        }
        return map;
    }

    /**
     * Exact match on stock/link/barcode/alternate barcode, else description search. Only account,
     * price code, warehouse and word are sent; the flags and paging arguments are not used.
     */
    public List<StkMaster> SearchStock(String account, String priceCode, String wh, String word, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, int start, int count, boolean all) {
        return list(post("SearchStock", "account", account, "priceCode", priceCode, "wh", wh, "word", word), StkMaster.class);
    }

    /** The stock record, or null. */
    public StkMaster SearchStkMaster(String stock, String link) {
        return first(post("SearchStkMaster", "stock", stock, "link", link), StkMaster.class);
    }

    /** Incl, Excl, CostIncl, CostExcl and OnHand of one item (other fields empty), or null. */
    public StkMaster GetStockPrice(String stock, String link, String wh, String priceCode, String account) {
        return first(post("GetStockPrice", "stock", stock, "link", link, "wh", wh, "priceCode", priceCode, "account", account), StkMaster.class);
    }

    /**
     * [0] code, [1] message, [2] alternate barcodes, [3] balances per warehouse, [11] sizes (JSON-array
     * texts, "" = none), [7] "Y" = show cost prices. The boolean is not used.
     */
    public SparseArray<String> GetStockDetails(String wh, String priceCode, boolean all, TrolleyItem item) {
        JSONObject reply = post("GetStockDetails", "wh", wh, "priceCode", priceCode, "stock", item.getStockCode(), "link", item.getLinkCode());
        SparseArray<String> map = codes(reply);
        JSONObject row = first(reply);
        if (row != null) {
            map.put(2, array(row, "BARCODES"));
            map.put(3, array(row, "BALANCES"));
            map.put(11, array(row, "SIZES"));
            map.put(7, row.optString("SHOWCOST", ""));
        }
        return map;
    }

    /** Sizes of a stock item; also cached in the local my_stock_size. */
    public List<STKMstSizes> GetStockSizes(String stockCode) {
        JSONObject reply = post("GetStockSizes", "stockCode", stockCode);
        List<STKMstSizes> list = list(reply, STKMstSizes.class);
        if (ok(reply)) {
            try {
                JSONArray rows = new JSONArray();
                int seq = 0;
                for (STKMstSizes size : list) {
                    if (size.CO.isEmpty()) size.CO = GLOBAL_SESSION.ACCOUNT_COMPANY;
                    if (size.Branch.isEmpty()) size.Branch = GLOBAL_SESSION.ACCOUNT_BRANCH;
                    rows.put(new JSONObject().put("_co", size.CO).put("_branch", size.Branch).put("_STOCKCODE", size.StockCode).put("_LINKCODE", size.LinkCode)
                            .put("_SIZECODE", size.SizeCode).put("_QUANTITY", size.Quantity).put("COLUMN_Seqno", ++seq).put("_COSTEXCL", size.CostExcl)
                            .put("_COSTINCL", size.CostIncl).put("_SELLEXCL", size.SellExcl).put("_SELLINCL", size.SellIncl));
                }
                GLOBAL_SESSION.myDB.replaceRows("my_stock_size", rows, "_STOCKCODE = ?", stockCode == null ? "" : stockCode);
            } catch (Exception e) {
                fail(e);
            }
        }
        return list;
    }

    /** Full image URLs (ServerURL + the relative URL the server gives). */
    public List<String> GetStockImages_URL(String stock, String link, int size) {
        List<String> out = new ArrayList<>();
        JSONArray rows = rows(post("GetStockImages_URL", "stock", stock, "link", link, "size", size));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            String url = r == null ? "" : r.optString("URL", "");
            if (!url.isEmpty()) out.add(url.startsWith("http") ? url : ServerURL + url);
        }
        return out;
    }

    /* ---------------- documents ---------------- */

    /** The debtor's saved documents, newest first. */
    public List<DOCHeader> GetDocuments(String account) {
        return list(post("GetDocuments", "account", account), DOCHeader.class);
    }

    public List<DOCDetails> GetDocumentDetails(String txtp, String docno) {
        return list(post("GetDocumentDetails", "txtp", txtp, "docno", docno), DOCDetails.class);
    }

    /** Saves an order or quotation. [0] "0" ok or the error code, [1] message, [2] TXTP, [3] DOCNO. */
    public SparseArray<String> SaveOrder(String name, String address1, String address2, String address3, String address4, String tel, String email,
                                         String txtp, String account, String debGroupCode, String tillNo, String wh, String repCode, String branch,
                                         String vatIndicator, List<TrolleyItem> lines, float amount, String reference, String arg19, String checkPOS, String arg21) {
        JSONArray jLines = new JSONArray();
        try {
            for (TrolleyItem l : lines) jLines.put(JSONObjectConvert.Object2JSON(l));
        } catch (Exception e) {
            SparseArray<String> map = new SparseArray<>();
            map.put(0, "E-0006");
            map.put(1, e.getMessage());
            return map;
        }
        JSONObject reply = post("SaveOrder", "name", name, "address1", address1, "address2", address2, "address3", address3, "address4", address4,
                "tel", tel, "email", email, "txtp", txtp, "account", account, "debGroupCode", debGroupCode, "tillNo", tillNo, "wh", wh,
                "repCode", repCode, "branch", branch, "vatIndicator", vatIndicator, "lines", jLines, "amount", amount, "reference", reference,
                "arg19", arg19, "checkPOS", checkPOS, "arg21", arg21);
        SparseArray<String> map = codes(reply);
        JSONObject row = first(reply);
        map.put(2, row == null ? "" : row.optString("TXTP", ""));
        map.put(3, row == null ? "" : row.optString("DOCNO", ""));
        return map;
    }

    /* ---------------- transport ---------------- */

    /** POSTs the name/value pairs; the reply (any CODE) or null when the server was not reached. */
    private JSONObject post(String method, Object... args) {
        ErrorMessage.setLength(0);
        HttpURLConnection con = null;
        try {
            JSONObject body = new JSONObject();
            body.put("client", GLOBAL_SESSION.CurrentProfile == null ? "" : nz(GLOBAL_SESSION.CurrentProfile.ServerCode));
            body.put("co", nz(GLOBAL_SESSION.ACCOUNT_COMPANY));
            body.put("branch", nz(GLOBAL_SESSION.ACCOUNT_BRANCH));
            body.put("usercode", nz(GLOBAL_SESSION.CURRENT_USERCODE));
            for (int i = 0; i + 1 < args.length; i += 2)
                body.put((String) args[i], args[i + 1] == null ? "" : args[i + 1]);

            con = (HttpURLConnection) new URL(ServerURL + "V1/" + method).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = con.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = con.getResponseCode();
            String text = read(status >= 400 ? con.getErrorStream() : con.getInputStream());
            if (status >= 400 && !text.trim().startsWith("{"))
                throw new IOException("HTTP " + status + " " + nz(con.getResponseMessage()));
            JSONObject reply = new JSONObject(text);
            if (!ok(reply)) ErrorMessage.append(reply.optString("MESSAGE", "Error " + reply.optString("CODE", "")));
            return reply;
        } catch (Exception e) {
            fail(e);
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private void fail(Exception e) {
        if (ErrorMessage.length() == 0) ErrorMessage.append(e.getMessage() == null ? e.toString() : e.getMessage());
    }

    private static boolean ok(JSONObject reply) {
        return reply != null && reply.optString("CODE", "").equals("0");
    }

    /** RESULT of a successful reply; empty otherwise. */
    private static JSONArray rows(JSONObject reply) {
        JSONArray a = ok(reply) ? reply.optJSONArray("RESULT") : null;
        return a == null ? new JSONArray() : a;
    }

    private static JSONObject first(JSONObject reply) {
        return rows(reply).optJSONObject(0);
    }

    private <T> T first(JSONObject reply, Class<T> c) {
        List<T> l = list(reply, c);
        return l.isEmpty() ? null : l.get(0);
    }

    private <T> List<T> list(JSONObject reply, Class<T> c) {
        List<T> out = new ArrayList<>();
        JSONArray rows = rows(reply);
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.optJSONObject(i);
                if (r != null) out.add(JSONObjectConvert.JSON2Object(r, c));
            }
        } catch (Exception e) {
            fail(e);
        }
        return out;
    }

    private SparseArray<String> codes(JSONObject reply) {
        SparseArray<String> map = new SparseArray<>();
        map.put(0, reply == null ? "E-0006" : reply.optString("CODE", "X"));
        map.put(1, reply == null ? ErrorMessage.toString() : reply.optString("MESSAGE", ""));
        return map;
    }

    /** Writes a table-set reply (RESULT[0] = {table: [rows]}) into genesis_hub.db. */
    private boolean saveTableSet(JSONObject reply) {
        JSONObject set = first(reply);
        if (set == null) return ok(reply);
        try {
            for (Iterator<String> it = set.keys(); it.hasNext(); ) {
                String table = it.next();
                GLOBAL_SESSION.myDB.replaceRows(table, set.optJSONArray(table), null);
            }
            return true;
        } catch (Exception e) {
            fail(e);
            return false;
        }
    }

    private static String array(JSONObject row, String key) {
        JSONArray a = row.optJSONArray(key);
        return a == null ? "" : a.toString();
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }
}

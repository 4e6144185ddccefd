// Stand-in for the company's server (not the real one): the POST /V1/<Method> calls, each working
// on the H2 tables of seed.sql. Replies are {"CODE","MESSAGE","RESULT"}; RESULT is always present.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.StandInServer.num;
import static stubserver.StandInServer.reply;
import static stubserver.StandInServer.str;

class Methods {
    private static final String STOCK_SELECT = "SELECT s.STOCKCODE AS StockCode, s.LINKCODE AS LinkCode, s.BARCODE AS Barcode, "
            + "s.DESCRIPTION1 AS Description1, s.DESCRIPTION2 AS Description2, s.SCALEITEM AS ScaleItem, s.STATUS AS Status, "
            + "s.STOCKTYPE AS StockType, s.VATCODE AS VATCode, s.VARIANT AS Variant, s.SUPPCODE AS SuppCode, "
            + "s.NEGATIVEQTY AS NegativeQty, s.PRICECHANGE AS PriceChange, s.TILEITEM AS TileItem, s.TILESIZE AS TILESIZE, "
            + "s.TILEGRADE AS TILEGRADE, s.SIZEITEM AS SizeItem, COALESCE(p.INCL, 0) AS Incl, COALESCE(p.EXCL, 0) AS Excl, "
            + "s.COSTINCL AS CostIncl, s.COSTEXCL AS CostExcl, COALESCE(b.ONHAND, 0) AS OnHand, s.VATRATE AS VATRate, "
            + "s.SQMBOX AS SQMBOX, s.WEIGHT AS Weight, s.UNITS AS Units, s.QTYDECIMAL AS QtyDecimal FROM STOCK s "
            + "LEFT JOIN STKPRICE p ON p.CO = s.CO AND p.BRANCH = s.BRANCH AND p.STOCKCODE = s.STOCKCODE AND p.LINKCODE = s.LINKCODE AND p.PRICECODE = ? "
            + "LEFT JOIN STKBAL b ON b.CO = s.CO AND b.BRANCH = s.BRANCH AND b.STOCKCODE = s.STOCKCODE AND b.LINKCODE = s.LINKCODE AND b.WH = ? "
            + "WHERE s.CO = ? AND s.BRANCH = ? ";

    private final StandInServer srv;

    Methods(StandInServer srv) {
        this.srv = srv;
    }

    /** The registered client row (CLIENTCODE, COMPANYNAME, DBNAME, CO, BRANCH) or null. */
    JsonObject client(String code) throws SQLException {
        return srv.one("SELECT * FROM CLIENTS WHERE UPPER(CLIENTCODE) = UPPER(?)", code.trim());
    }

    JsonObject call(String method, String body) {
        JsonObject a;
        try {
            a = StandInServer.parse(body);
        } catch (RuntimeException e) {
            return reply("E-0400", "Invalid Request: " + e.getMessage(), null);
        }
        String m = method.toLowerCase();
        try {
            if (m.equals("ping")) return reply("0", "", null);
            JsonObject client = client(str(a, "client"));
            if (m.equals("registerdevice")) return registerDevice(client);
            if (client == null) return reply("E-0001", "Client [" + str(a, "client") + "] Is Not Registered!!", null);
            String co = str(a, "co").isEmpty() ? str(client, "CO") : str(a, "co");
            String br = str(a, "branch").isEmpty() ? str(client, "BRANCH") : str(a, "branch");
            switch (m) {
                case "debtorlogin": return debtorLogin(a, co, br);
                case "getparameters": return getParameters(a, co, br);
                case "getdebtor": return getDebtor(a, co, br);
                case "getuser": return ok(srv.rows("SELECT USERCODE, NAME, DEFWH FROM USERS WHERE CO = ? AND BRANCH = ? AND UPPER(USERCODE) = UPPER(?)", co, br, str(a, "usercode")));
                case "getpostill": return ok(srv.rows("SELECT TILLNO, NAME FROM TILLS WHERE CO = ? AND BRANCH = ? AND UPPER(TILLNO) = UPPER(?)", co, br, str(a, "tillNo")));
                case "getwhes": return ok(srv.rows("SELECT WH, WHNAME FROM WAREHOUSES WHERE CO = ? AND BRANCH = ? ORDER BY WH", co, br));
                case "getsalereps": return ok(srv.rows("SELECT REPCODE AS RepCode, REPNAME AS RepName FROM REPS WHERE CO = ? AND BRANCH = ? ORDER BY REPCODE", co, br));
                case "getlastsalestock": return getLastSaleStock(a, co, br);
                case "getallpromotions": return getAllPromotions(a, co, br);
                case "searchstock": return searchStock(a, co, br);
                case "searchstkmaster": return ok(srv.rows(STOCK_SELECT + "AND s.STOCKCODE = ? AND s.LINKCODE = ?",
                        priceCode(co, br, "", ""), wh(co, br, ""), co, br, str(a, "stock"), str(a, "link")));
                case "getstockprice": return ok(srv.rows("SELECT Incl, Excl, CostIncl, CostExcl, OnHand FROM (" + STOCK_SELECT
                                + "AND s.STOCKCODE = ? AND s.LINKCODE = ?) x", priceCode(co, br, str(a, "priceCode"), str(a, "account")),
                        wh(co, br, str(a, "wh")), co, br, str(a, "stock"), str(a, "link")));
                case "getstockdetails": return getStockDetails(a, co, br);
                case "getstocksizes": return ok(srv.rows("SELECT STOCKCODE AS StockCode, LINKCODE AS LinkCode, SIZECODE AS SizeCode, CO, BRANCH AS Branch, "
                        + "COSTINCL AS CostIncl, COSTEXCL AS CostExcl, SELLINCL AS SellIncl, SELLEXCL AS SellExcl, QUANTITY AS Quantity "
                        + "FROM STKSIZES WHERE CO = ? AND BRANCH = ? AND STOCKCODE = ? ORDER BY SIZECODE DESC", co, br, str(a, "stockCode")));
                case "getstockimages_url": return getStockImages(a, client, co, br);
                case "getdocuments": return ok(srv.rows("SELECT TXTP, DOCNO, DOCDATE, REFERENCE, ACCOUNT, VATINDICATOR, TOTALINCL FROM DOCHDR "
                        + "WHERE CO = ? AND BRANCH = ? AND UPPER(ACCOUNT) = UPPER(?) ORDER BY DOCDATE DESC, RECID DESC", co, br, str(a, "account")));
                case "getdocumentdetails": return ok(srv.rows("SELECT STOCKCODE, LINKCODE, DESCRIPTION1, QUANTITY, PRICE, LINETOTAL FROM DOCDET "
                        + "WHERE CO = ? AND BRANCH = ? AND TXTP = ? AND DOCNO = ? ORDER BY LINENO", co, br, str(a, "txtp"), str(a, "docno")));
                case "debtorchangepassword": return changePassword(a, co, br);
                case "saveorder": return saveOrder(a, co, br);
                case "getsqlresult": return sqlResult(str(a, "sql"));
                default: return reply("E-0404", "Unknown Method [" + method + "]", null);
            }
        } catch (Exception e) {
            return reply("E-0500", String.valueOf(e.getMessage()), null);
        }
    }

    private static JsonObject ok(JsonArray rows) {
        return reply("0", "", rows);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    private String param(String co, String br, int no) throws SQLException {
        return str(srv.one("SELECT PARAMVALUE FROM BRPARAM WHERE CO = ? AND BRANCH = ? AND PARAMNO = ?", co, br, no), "PARAMVALUE");
    }

    /** The given warehouse, else branch parameter 1. */
    private String wh(String co, String br, String wh) throws SQLException {
        return wh.isEmpty() ? param(co, br, 1) : wh;
    }

    /** The given price code, else the debtor's, else branch parameter 6, else "01". */
    private String priceCode(String co, String br, String code, String account) throws SQLException {
        if (!code.isEmpty()) return code;
        if (!account.isEmpty()) code = str(srv.one("SELECT PRICECODE FROM DEBTORS WHERE CO = ? AND UPPER(ACCOUNT) = UPPER(?)", co, account), "PRICECODE");
        if (code.isEmpty()) code = param(co, br, 6);
        return code.isEmpty() ? "01" : code;
    }

    private JsonObject registerDevice(JsonObject client) {
        if (client == null) return reply("E-0001", "Client Code Is Not Registered!!", null);
        JsonObject r = new JsonObject();
        r.addProperty("ServerCode", str(client, "CLIENTCODE"));
        r.addProperty("CompanyName", str(client, "COMPANYNAME"));
        r.addProperty("Primary_DB_NAME", str(client, "DBNAME"));
        JsonArray a = new JsonArray();
        a.add(r);
        return reply("0", "Registered!!", a);
    }

    private JsonObject debtorLogin(JsonObject a, String co, String br) throws SQLException {
        JsonObject d = srv.one("SELECT d.ACCOUNT, d.NAME, d.USERCODE, COALESCE(u.USERID, 0) AS USERID, d.CO, d.BRANCH, "
                + "d.PRICECODE AS ACCOUNT_PRICECODE, d.GROUPCODE AS DEBGROUPCODE, d.DEFACCOUNT, d.REPCODE AS DEFSALESREP, d.TILLNO, "
                + "d.ADDRESS1 AS CURRENT_ADDRESS1, d.ADDRESS2 AS CURRENT_ADDRESS2, d.ADDRESS3 AS CURRENT_ADDRESS3, "
                + "d.ADDRESS4 AS CURRENT_ADDRESS4, d.TEL AS CURRENT_TEL, d.EMAIL AS CURRENT_EMAIL, d.PASSWORD FROM DEBTORS d "
                + "LEFT JOIN USERS u ON u.CO = d.CO AND u.BRANCH = d.BRANCH AND u.USERCODE = d.USERCODE "
                + "WHERE d.CO = ? AND d.BRANCH = ? AND UPPER(d.ACCOUNT) = UPPER(?)", co, br, str(a, "account").trim());
        if (d == null || !str(d, "PASSWORD").equals(str(a, "password")))
            return reply("E-0002", "Invalid Account Or Password!!", null);
        d.remove("PASSWORD");
        JsonArray r = new JsonArray();
        r.add(d);
        return ok(r);
    }

    private JsonObject getParameters(JsonObject a, String co, String br) throws SQLException {
        JsonObject set = new JsonObject();
        set.add("SysParam", srv.rows("SELECT CO AS [_co], BRANCH AS [_branch], PARAMNO AS [_paramNO], 'OCO' AS [_modcode], "
                + "PARAMVALUE AS [_paramValue] FROM BRPARAM WHERE CO = ? AND BRANCH = ? ORDER BY PARAMNO", co, br));
        set.add("AppParam", srv.rows("SELECT CO AS [_co], ? AS [_branch], PARAMNO AS [_paramNO], 'OCO' AS [_modcode], "
                + "PARAMVALUE AS [_paramValue] FROM COPARAM WHERE CO = ? ORDER BY PARAMNO", br, co));
        set.add("SysProperties", srv.rows("SELECT PARAMNO AS [_paramNO], CO AS [_co], BRANCH AS [_branch], PARAMTYPE AS [_paramType], "
                + "USERCODE AS [_usercode], '' AS [_usergroup], 'OCO' AS [_modcode], PARAMNAME AS [_paramName], PARAMVALUE AS [_paramValue] "
                + "FROM USERPARAM WHERE CO = ? AND BRANCH = ? AND UPPER(USERCODE) = UPPER(?) ORDER BY PARAMTYPE, PARAMNO", co, br, str(a, "usercode")));
        JsonArray r = new JsonArray();
        r.add(set);
        return ok(r);
    }

    private JsonObject getDebtor(JsonObject a, String co, String br) throws SQLException {
        JsonArray r = srv.rows("SELECT ACCOUNT AS Account, NAME AS Name, IDNO AS IdNo, CONTACT AS Contact, CELLPHONE AS CellPhone, "
                + "EMAIL AS Email, ADDRESS1 AS BusAddress1, ADDRESS2 AS BusAddress2, ADDRESS3 AS BusAddress3, ADDRESS4 AS BusAddress4, "
                + "VATINDICATOR AS VATIndicator, PRICECODE AS PriceCode, GROUPCODE AS GroupCode FROM DEBTORS "
                + "WHERE CO = ? AND BRANCH = ? AND UPPER(ACCOUNT) = UPPER(?)", co, br, str(a, "account").trim());
        return r.size() == 0 ? reply("E-0003", "Debtor Profile[" + str(a, "account") + "] Was Not Found!!", r) : ok(r);
    }

    private JsonObject getLastSaleStock(JsonObject a, String co, String br) throws SQLException {
        return ok(srv.rows(STOCK_SELECT + "AND EXISTS (SELECT 1 FROM LASTSALES l WHERE l.CO = s.CO AND l.BRANCH = s.BRANCH "
                        + "AND l.STOCKCODE = s.STOCKCODE AND l.LINKCODE = s.LINKCODE AND UPPER(l.ACCOUNT) = UPPER(?)) ORDER BY s.STOCKCODE",
                priceCode(co, br, str(a, "priceCode"), str(a, "account")), wh(co, br, ""), co, br, str(a, "account")));
    }

    private JsonObject searchStock(JsonObject a, String co, String br) throws SQLException {
        String word = str(a, "word").trim();
        String pc = priceCode(co, br, str(a, "priceCode"), str(a, "account")), wh = wh(co, br, str(a, "wh"));
        if (!word.isEmpty()) {
            JsonArray exact = srv.rows(STOCK_SELECT + "AND (UPPER(s.STOCKCODE) = UPPER(?) OR (s.LINKCODE <> '' AND UPPER(s.LINKCODE) = UPPER(?)) "
                    + "OR s.BARCODE = ? OR EXISTS (SELECT 1 FROM ALTBARCODES x WHERE x.CO = s.CO AND x.BRANCH = s.BRANCH "
                    + "AND x.STOCKCODE = s.STOCKCODE AND x.LINKCODE = s.LINKCODE AND x.BARCODE = ?)) ORDER BY s.STOCKCODE",
                    pc, wh, co, br, word, word, word, word);
            if (exact.size() > 0) return ok(exact);
        }
        return ok(srv.rows(STOCK_SELECT + "AND UPPER(s.DESCRIPTION1) LIKE ? ORDER BY s.DESCRIPTION1, s.STOCKCODE",
                pc, wh, co, br, "%" + word.toUpperCase() + "%"));
    }

    private JsonObject getAllPromotions(JsonObject a, String co, String br) throws SQLException {
        String day = str(a, "today").trim().replace('-', '/');
        if (day.isEmpty()) day = today();
        JsonObject set = new JsonObject();
        set.add("SysContactDet", srv.rows("SELECT d.CPRNO AS [_CPRNO], d.CO AS [_co], d.BRANCH AS [_branch], d.STOCKCODE AS [_STOCKCODE], "
                + "d.LINKCODE AS [_LINKCODE], d.DESCRIPTION1 AS [_DESCRIPTION1], d.FROMQTY AS [_FROMQTY], d.TOQTY AS [_TOQTY], "
                + "d.PRCODE AS [_PRCODE], d.PRICEINCL AS [_PRICEINCL], d.PRICEEXCL AS [_PRICEEXCL], d.MAXQTY AS [_MAXQTY], "
                + "d.FREESTOCKCODE AS [_FREESTOCKCODE], d.FREELINKCODE AS [_FREELINKCODE], d.FREEDESCRIPTION AS [_FREEDESCRIPTION01], "
                + "d.FREEQTY AS [_FREEQTY], d.FREEPER AS [_FREEPER], h.CPRTYPE AS [COLUMN_CPRTYPE] FROM PRICEGRIDDET d "
                + "JOIN PRICEGRIDHDR h ON h.CO = d.CO AND h.BRANCH = d.BRANCH AND h.CPRNO = d.CPRNO "
                + "WHERE d.CO = ? AND d.BRANCH = ? AND h.STATUS = 'A' AND h.FROMDATE <= ? AND h.TODATE >= ? "
                + "AND (h.ACCOUNT = '' OR UPPER(h.ACCOUNT) = UPPER(?) OR UPPER(h.ACCOUNT) = UPPER(?)) ORDER BY d.CPRNO, d.STOCKCODE, d.FROMQTY",
                co, br, day, day, str(a, "account"), str(a, "defAccount")));
        set.add("SysVariantHdr", srv.rows("SELECT CO AS [_co], BRANCH AS [_branch], STATUS AS [_STATUS], VARIANTPROMO AS [_VARIANTPROMO], "
                + "DESCRIPTION AS [COLUMN_DESCRIPTION], VARPROMTYPE AS [COLUMN_VARPROMTYPE], FROMDATE AS [COLUMN_FROMDATE], "
                + "TODATE AS [COLUMN_TODATE] FROM VARPROMOHDR WHERE CO = ? AND BRANCH = ? AND STATUS = 'A' AND FROMDATE <= ? AND TODATE >= ? "
                + "ORDER BY VARIANTPROMO", co, br, day, day));
        set.add("SysVariantDet", srv.rows("SELECT h.STATUS AS [_STATUS], d.VARIANTPROMO AS [_VARIANTPROMO], d.VARIANTCODE AS [_VARIANTCODE], "
                + "d.FROMQTY AS [_FROMQTY], d.TOQTY AS [_TOQTY], d.PERQTY AS [COLUMN_PERQTY], d.ORIGSELLEXCL AS [COLUMN_ORIGSELLEXCL], "
                + "d.ORIGSELLINCL AS [COLUMN_ORIGSELLINCL], d.PRICEEXCL AS [_PRICEEXCL], d.PRICEINCL AS [_PRICEINCL], "
                + "0 AS [COLUMN_TOTAL_BUY_QTY] FROM VARPROMODET d JOIN VARPROMOHDR h ON h.CO = d.CO AND h.BRANCH = d.BRANCH "
                + "AND h.VARIANTPROMO = d.VARIANTPROMO WHERE d.CO = ? AND d.BRANCH = ? AND h.STATUS = 'A' AND h.FROMDATE <= ? "
                + "AND h.TODATE >= ? ORDER BY d.VARIANTPROMO, d.FROMQTY", co, br, day, day));
        set.add("SysComboHdr", srv.rows("SELECT COMBONO AS [COLUMN_COMBONO], CO AS [_co], BRANCH AS [_branch], DESCRIPTION AS [COLUMN_DESCRIPTION], "
                + "STATUS AS [_STATUS], FROMDATE AS [COLUMN_FROMDATE], TODATE AS [COLUMN_TODATE], SELLEXCL AS [_SELLEXCL], "
                + "SELLINCL AS [_SELLINCL], COSTEXCL AS [_COSTEXCL], COSTINCL AS [_COSTINCL], DEFSELLEXCL AS [COLUMN_DEFSELLEXCL], "
                + "DEFSELLINCL AS [COLUMN_DEFSELLINCL], MAXCUST AS [COLUMN_MAXCUST] FROM COMBOHDR WHERE CO = ? AND BRANCH = ? "
                + "AND STATUS = 'A' AND FROMDATE <= ? AND TODATE >= ? ORDER BY COMBONO", co, br, day, day));
        set.add("SysComboPrices", srv.rows("SELECT p.COMBONO AS [COLUMN_COMBONO], p.CO AS [_co], '' AS [_STATUS], p.BRANCH AS [_branch], "
                + "p.STOCKCODE AS [_STOCKCODE], p.LINKCODE AS [_LINKCODE], p.VARIANTCODE AS [_VARIANTCODE], p.DESCRIPTION AS [COLUMN_DESCRIPTION], "
                + "p.QUANTITY AS [_QUANTITY], 0 AS [COLUMN_GRIDQTY], p.SELLEXCL AS [_SELLEXCL], p.SELLINCL AS [_SELLINCL], "
                + "p.COSTEXCL AS [_COSTEXCL], p.COSTINCL AS [_COSTINCL], p.COSTEXCL * p.QUANTITY AS [COLUMN_TOTCOSTEXCL], "
                + "p.COSTINCL * p.QUANTITY AS [COLUMN_TOTCOSTINCL], p.SELLEXCL * p.QUANTITY AS [_TOTALEXCL], "
                + "p.SELLINCL * p.QUANTITY AS [_TOTALINCL], p.DEFSELLEXCL AS [COLUMN_DEFSELLEXCL], p.DEFSELLINCL AS [COLUMN_DEFSELLINCL], "
                + "p.PERCOFTOTAL AS [COLUMN_PERCOFTOTAL] FROM COMBOPRICES p JOIN COMBOHDR h ON h.CO = p.CO AND h.BRANCH = p.BRANCH "
                + "AND h.COMBONO = p.COMBONO WHERE p.CO = ? AND p.BRANCH = ? AND h.STATUS = 'A' AND h.FROMDATE <= ? AND h.TODATE >= ? "
                + "ORDER BY p.COMBONO, p.STOCKCODE", co, br, day, day));
        set.add("POSVIPRewardDet", srv.rows("SELECT REWARDCODE AS [COLUMN_REWARD_CODE], STOCKCODE AS [_STOCKCODE], LINKCODE AS [_LINKCODE], "
                + "DESCRIPTION1 AS [_DESCRIPTION1], FROMQTY AS [_FROMQTY], TOQTY AS [_TOQTY], POINTS AS [COLUMN_POINTS] FROM VIPREWARDS "
                + "WHERE FROMDATE <= ? AND TODATE >= ? ORDER BY REWARDCODE, STOCKCODE, FROMQTY", day, day));
        JsonArray r = new JsonArray();
        r.add(set);
        return ok(r);
    }

    private JsonObject getStockDetails(JsonObject a, String co, String br) throws SQLException {
        String stock = str(a, "stock"), link = str(a, "link");
        JsonObject d = new JsonObject();
        d.add("BARCODES", srv.rows("SELECT BARCODE FROM ALTBARCODES WHERE CO = ? AND BRANCH = ? AND STOCKCODE = ? AND LINKCODE = ? ORDER BY BARCODE",
                co, br, stock, link));
        d.add("BALANCES", srv.rows("SELECT WH, ONHAND, SALESORDER, PURORDER FROM STKBAL WHERE CO = ? AND BRANCH = ? AND STOCKCODE = ? "
                + "AND LINKCODE = ? ORDER BY WH", co, br, stock, link));
        d.add("SIZES", srv.rows("SELECT STOCKCODE AS StockCode, LINKCODE AS LinkCode, SIZECODE AS SizeCode, CO, BRANCH AS Branch, "
                + "COSTINCL AS CostIncl, COSTEXCL AS CostExcl, SELLINCL AS SellIncl, SELLEXCL AS SellExcl, QUANTITY AS Quantity "
                + "FROM STKSIZES WHERE CO = ? AND BRANCH = ? AND STOCKCODE = ? AND LINKCODE = ? ORDER BY SIZECODE DESC", co, br, stock, link));
        String show = str(srv.one("SELECT PARAMVALUE FROM COPARAM WHERE CO = ? AND PARAMNO = 4", co), "PARAMVALUE");
        d.addProperty("SHOWCOST", show.equalsIgnoreCase("Y") ? "Y" : "N");
        JsonArray r = new JsonArray();
        r.add(d);
        return ok(r);
    }

    private JsonObject getStockImages(JsonObject a, JsonObject client, String co, String br) throws SQLException {
        String stock = str(a, "stock"), link = str(a, "link");
        JsonArray r = new JsonArray();
        if (srv.one("SELECT STOCKCODE FROM STOCK WHERE CO = ? AND BRANCH = ? AND STOCKCODE = ? AND LINKCODE = ?", co, br, stock, link) != null) {
            JsonObject u = new JsonObject();
            String size = str(a, "size").isEmpty() ? "800" : str(a, "size");
            u.addProperty("URL", "V1/LOCAL-IMAGE/GENONLINEORDERS/STK/" + stock + "/" + link + "?h=" + size + "&client="
                    + str(client, "CLIENTCODE") + "&co=" + co.toUpperCase() + "&branch=" + br.toUpperCase());
            r.add(u);
        }
        return ok(r);
    }

    private JsonObject changePassword(JsonObject a, String co, String br) throws SQLException {
        String account = str(a, "account").trim(), newPass = str(a, "newPassword");
        JsonObject d = srv.one("SELECT PASSWORD FROM DEBTORS WHERE CO = ? AND BRANCH = ? AND UPPER(ACCOUNT) = UPPER(?)", co, br, account);
        if (d == null || !str(d, "PASSWORD").equals(str(a, "oldPassword")))
            return reply("E-0002", "Old Password Is Incorrect!!", null);
        if (newPass.isEmpty()) return reply("E-0002", "New Password May Not Be Empty!!", null);
        if (!newPass.equals(str(a, "confirmPassword"))) return reply("E-0002", "New Password And Confirmation Do Not Match!!", null);
        srv.update("UPDATE DEBTORS SET PASSWORD = ? WHERE CO = ? AND BRANCH = ? AND UPPER(ACCOUNT) = UPPER(?)", newPass, co, br, account);
        return reply("0", "Password Changed!!", null);
    }

    private JsonObject saveOrder(JsonObject a, String co, String br) throws SQLException {
        String account = str(a, "account").trim(), txtp = str(a, "txtp").trim().toUpperCase();
        JsonObject deb = srv.one("SELECT ACCOUNT, VATINDICATOR FROM DEBTORS WHERE CO = ? AND BRANCH = ? AND UPPER(ACCOUNT) = UPPER(?)", co, br, account);
        if (deb == null) return reply("E-0003", "Debtor Profile[" + account + "] Was Not Found!!", null);
        JsonObject type = srv.one("SELECT PREFIX FROM DOCTYPES WHERE TXTP = ?", txtp);
        if (type == null) return reply("E-0008", "Invalid Document Type [" + txtp + "]!!", null);
        JsonElement le = a.get("lines");
        if (le == null || !le.isJsonArray() || le.getAsJsonArray().size() == 0) return reply("E-0007", "The Order Has No Lines!!", null);
        JsonArray lines = le.getAsJsonArray();
        String prefix = str(type, "PREFIX");
        int last = 0;
        for (JsonElement e : srv.rows("SELECT DOCNO FROM DOCHDR WHERE CO = ? AND BRANCH = ? AND TXTP = ?", co, br, txtp)) {
            String no = str(e.getAsJsonObject(), "DOCNO").replaceAll("\\D", "");
            if (!no.isEmpty()) last = Math.max(last, Integer.parseInt(no));
        }
        String docno = prefix + String.format("%04d", last + 1);
        String vat = str(a, "vatIndicator").isEmpty() ? str(deb, "VATINDICATOR") : str(a, "vatIndicator");
        double total = 0;
        srv.db.setAutoCommit(false);
        try {
            int n = 0;
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                total += num(l, "LineTotal");
                srv.update("INSERT INTO DOCDET VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", co, br, txtp, docno, ++n,
                        str(l, "StockCode"), str(l, "LinkCode"), str(l, "Description1"), str(l, "SizeCode"), num(l, "Quantity"),
                        num(l, "Price"), num(l, "Incl"), num(l, "Excl"), num(l, "LineTotal"), str(l, "PromotionType"), str(l, "PromotionCode"));
            }
            total = Math.round(total * 100) / 100.0;
            srv.update("INSERT INTO DOCHDR (CO, BRANCH, TXTP, DOCNO, DOCDATE, REFERENCE, ACCOUNT, NAME, ADDRESS1, ADDRESS2, ADDRESS3, "
                            + "ADDRESS4, TEL, EMAIL, TILLNO, WH, REPCODE, VATINDICATOR, USERCODE, TOTALINCL) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    co, br, txtp, docno, today(), str(a, "reference"), str(deb, "ACCOUNT"), str(a, "name"), str(a, "address1"),
                    str(a, "address2"), str(a, "address3"), str(a, "address4"), str(a, "tel"), str(a, "email"), str(a, "tillNo"),
                    str(a, "wh"), str(a, "repCode"), vat, str(a, "usercode"), total);
            srv.db.commit();
        } catch (SQLException | RuntimeException e) {
            srv.db.rollback();
            throw e;
        } finally {
            srv.db.setAutoCommit(true);
        }
        JsonObject r = new JsonObject();
        r.addProperty("TXTP", txtp);
        r.addProperty("DOCNO", docno);
        JsonArray rs = new JsonArray();
        rs.add(r);
        return reply("0", "Saved With Document Number " + docno + "!!", rs);
    }

    private JsonObject sqlResult(String sql) {
        try (Statement st = srv.db.createStatement()) {
            if (st.execute(sql)) {
                try (ResultSet rs = st.getResultSet()) {
                    return ok(StandInServer.rows(rs));
                }
            }
            return reply("0", st.getUpdateCount() + " Row(s) Affected", null);
        } catch (SQLException e) {
            return reply("E-0500", e.getMessage(), null);
        }
    }
}

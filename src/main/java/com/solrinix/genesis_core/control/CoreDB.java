/*
 * Reads and writes the app's local SQLite tables through the db_core helper's readable and
 * writable databases. Each read runs one parameterised query, walks the cursor by column index and
 * maps rows onto model objects, turning SQL NULL and null arguments into empty strings through s
 * and nz. The single-row look-ups return null when nothing matches, and the list reads return an
 * empty list. Writes either change one table directly or, in saveProfile and replaceRows, delete
 * and insert inside one transaction, so a failed insert also undoes the delete. replaceRows is the
 * generic loader that puts server JSON into any existing table by matching its keys to column
 * names.
 */
package com.solrinix.genesis_core.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.solrinix.genesis_core.model.POSVIPRewardDet;
import com.solrinix.genesis_core.model.PROMO_COMBO_PRICE;
import com.solrinix.genesis_core.model.PriceGrid;
import com.solrinix.genesis_core.model.Profile;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.SysSalesRep;
import com.solrinix.genesis_core.model.SysUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The local cache over genesis_hub.db (GLOBAL_SESSION.myDB): the registered profile, settings,
 * parameters, warehouses, reps, users, sizes and the downloaded promotions. Safe on both threads
 * (one SQLiteOpenHelper connection). All values are bound as parameters.
 */
public class CoreDB extends db_core {

    /**
     * The column order here fixes the indexes 0 to 11 that combos reads. Callers append "AND …" or
     * "ORDER BY …", which is why the text ends with a space.
     */
    private static final String COMBO_SELECT = "SELECT COLUMN_COMBONO, _STOCKCODE, _LINKCODE, _VARIANTCODE, COLUMN_DESCRIPTION, _STATUS, " +
            "_QUANTITY, COLUMN_GRIDQTY, _SELLEXCL, _SELLINCL, _COSTEXCL, _COSTINCL FROM SysComboPrices WHERE COLUMN_COMBONO = ? ";

    public CoreDB(Context context) {
        super(context);
    }

    /* ---------------- Profile ---------------- */

    /** The registered profile of appId, or null when this install is not registered for it. */
    public Profile getProfile(String appId) {
        // If several rows exist for one app id, the newest _recid wins; a null appId is looked up
        // as "".
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COLUMN_SERVERCODE, COLUMN_CompanyName, COLUMN_ServerProtocol, COLUMN_ServerHost, COLUMN_PRI_DB_NAME " +
                "FROM Profiles WHERE COLUMN_AppID = ? ORDER BY _recid DESC LIMIT 1", new String[]{nz(appId)})) {
            if (!c.moveToFirst()) return null;
            Profile p = new Profile();
            p.AppID = nz(appId);
            p.ServerCode = s(c, 0);
            p.CompanyName = s(c, 1);
            p.ServerProtocol = s(c, 2);
            p.ServerHost = s(c, 3);
            p.Primary_DB_NAME = s(c, 4);
            return p;
        }
    }

    /** Replaces the profile row of p.AppID. */
    public void saveProfile(Profile p) {
        // The values are built before the transaction so that only the delete and insert run
        // inside it.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("COLUMN_AppID", nz(p.AppID));
        cv.put("COLUMN_SERVERCODE", nz(p.ServerCode));
        cv.put("COLUMN_CompanyName", nz(p.CompanyName));
        cv.put("COLUMN_ServerProtocol", nz(p.ServerProtocol));
        cv.put("COLUMN_ServerHost", nz(p.ServerHost));
        cv.put("COLUMN_PRI_DB_NAME", nz(p.Primary_DB_NAME));
        // Delete and insert commit together: if insertOrThrow throws, setTransactionSuccessful is
        // skipped and the old profile survives.
        db.beginTransaction();
        try {
            db.delete("Profiles", "COLUMN_AppID = ?", new String[]{nz(p.AppID)});
            db.insertOrThrow("Profiles", null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes the registration of appId (a reset). */
    public void deleteProfile(String appId) {
        // Matching no row is not an error; the count of deleted rows is discarded.
        getWritableDatabase().delete("Profiles", "COLUMN_AppID = ?", new String[]{nz(appId)});
    }

    /* ---------------- Settings ---------------- */

    /** Settings(_code, _value) as a map; empty when none is stored. */
    public SparseArray<String> getSettings() {
        return intMap("SELECT _code, _value FROM Settings");
    }

    /**
     * A null value is stored as "", so a read of this slot returns "" rather than nothing.
     */
    public void setSetting(int code, String value) {
        ContentValues cv = new ContentValues();
        cv.put("_code", code);
        cv.put("_value", nz(value));
        // On a constraint conflict the conflicting row is replaced instead of the insert failing.
        getWritableDatabase().insertWithOnConflict("Settings", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /* ---------------- Parameters ---------------- */

    /** Branch parameters (SysParam) by _paramNO. */
    public SparseArray<String> getSysParams() {
        // Rows come in _recid order, so if a _paramNO repeats, intMap keeps the later row's value:
        // rows (6,"01") then (6,"02") leave "02".
        return intMap("SELECT _paramNO, _paramValue FROM SysParam ORDER BY _recid");
    }

    /** Company parameters (AppParam) by _paramNO. */
    public SparseArray<String> getAppParams() {
        return intMap("SELECT _paramNO, _paramValue FROM AppParam ORDER BY _recid");
    }

    /** User parameters (SysProperties) of one _paramType ("USER" / "SUPER"); usercode null = any user. */
    public SparseArray<String> getUserParams(String paramType, String usercode) {
        // A null usercode drops the user filter, so rows of every user merge and the latest _recid
        // wins per _paramNO. An empty usercode is not the same: it filters for _usercode ''.
        if (usercode == null)
            return intMap("SELECT _paramNO, _paramValue FROM SysProperties WHERE _paramType = ? ORDER BY _recid", nz(paramType));
        return intMap("SELECT _paramNO, _paramValue FROM SysProperties WHERE _paramType = ? AND _usercode = ? ORDER BY _recid", nz(paramType), usercode);
    }

    /* ---------------- Look-ups ---------------- */

    public SYSWH getWH(String code) {
        // LIMIT 1 returns only the first stored match; null when the code is absent.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _code, _name FROM SysWH WHERE _code = ? LIMIT 1", new String[]{nz(code)})) {
            if (!c.moveToFirst()) return null;
            SYSWH w = new SYSWH();
            w.WH = s(c, 0);
            w.WHNAME = s(c, 1);
            return w;
        }
    }

    public SysSalesRep getSalesReps(String repCode) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _code, _name FROM SysSalesRep WHERE _code = ? LIMIT 1", new String[]{nz(repCode)})) {
            if (!c.moveToFirst()) return null;
            SysSalesRep r = new SysSalesRep();
            r.RepCode = s(c, 0);
            r.RepName = s(c, 1);
            return r;
        }
    }

    public SysUser getUser(String usercode) {
        // DEFWH comes back as "" when COLUMN_DEFWH is NULL.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _usercode, _name, COLUMN_DEFWH FROM SysUser WHERE _usercode = ? LIMIT 1", new String[]{nz(usercode)})) {
            if (!c.moveToFirst()) return null;
            SysUser u = new SysUser();
            u.USERCODE = s(c, 0);
            u.NAME = s(c, 1);
            u.DEFWH = s(c, 2);
            return u;
        }
    }

    /** Cached sizes of a stock item (my_stock_size); empty when none. */
    public List<STKMstSizes> getSTKSIZEs(String co, String branch, String stockCode) {
        List<STKMstSizes> out = new ArrayList<>();
        // Sizes are ordered by COLUMN_Seqno, with _recid breaking ties among equal sequence
        // numbers.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _co, _branch, _STOCKCODE, _LINKCODE, _SIZECODE, _QUANTITY, _COSTEXCL, _COSTINCL, _SELLEXCL, _SELLINCL " +
                "FROM my_stock_size WHERE _co = ? AND _branch = ? AND _STOCKCODE = ? ORDER BY COLUMN_Seqno, _recid", new String[]{nz(co), nz(branch), nz(stockCode)})) {
            while (c.moveToNext()) {
                STKMstSizes size = new STKMstSizes();
                size.CO = s(c, 0);
                size.Branch = s(c, 1);
                size.StockCode = s(c, 2);
                size.LinkCode = s(c, 3);
                size.SizeCode = s(c, 4);
                size.Quantity = c.getFloat(5);
                size.CostExcl = c.getFloat(6);
                size.CostIncl = c.getFloat(7);
                size.SellExcl = c.getFloat(8);
                size.SellIncl = c.getFloat(9);
                out.add(size);
            }
        }
        return out;
    }

    /** All components of a combo, in stored order. */
    public List<PROMO_COMBO_PRICE> getPROMO_COMBO_PRICE(String comboNo) {
        // COMBO_SELECT already holds the WHERE on the combo number, so only the ordering is
        // appended.
        return combos(COMBO_SELECT + "ORDER BY _recid", nz(comboNo));
    }

    /** The component of a combo with this stock and link code, or null. */
    public PROMO_COMBO_PRICE getPROMO_COMBO_PRICE(String comboNo, String stock, String link) {
        // IFNULL makes a NULL column compare as "", and nz turns a null argument into "", so a
        // null link finds rows whose _LINKCODE is NULL or ''.
        List<PROMO_COMBO_PRICE> l = combos(COMBO_SELECT + "AND IFNULL(_STOCKCODE, '') = ? AND IFNULL(_LINKCODE, '') = ? ORDER BY _recid LIMIT 1", nz(comboNo), nz(stock), nz(link));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The component of a combo with this variant code, or null. */
    public PROMO_COMBO_PRICE getPROMO_COMBO_PRICE(String comboNo, String variantCode) {
        // Same NULL-as-"" matching as the stock and link variant, but on the variant code alone.
        List<PROMO_COMBO_PRICE> l = combos(COMBO_SELECT + "AND IFNULL(_VARIANTCODE, '') = ? ORDER BY _recid LIMIT 1", nz(comboNo), nz(variantCode));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Writes back GRIDQTY and STATUS of a combo component (matched on combo, stock, link, variant). */
    public int updatePROMO_COMBO_PRICE(PROMO_COMBO_PRICE p) {
        ContentValues cv = new ContentValues();
        // Only GRIDQTY and STATUS are written; prices and quantity stay as downloaded.
        cv.put("COLUMN_GRIDQTY", p.GRIDQTY);
        cv.put("_STATUS", nz(p.STATUS));
        // All four keys must match, each NULL compared as "". The return value is the number of
        // rows changed, 0 when no component matches.
        return getWritableDatabase().update("SysComboPrices", cv, "COLUMN_COMBONO = ? AND IFNULL(_STOCKCODE, '') = ? AND IFNULL(_LINKCODE, '') = ? AND IFNULL(_VARIANTCODE, '') = ?",
                new String[]{nz(p.COMBONO), nz(p.STOCKCODE), nz(p.LINKCODE), nz(p.VARIANTCODE)});
    }

    /**
     * The valid price grid / deal rows of one item from SysContactDet (downloaded by GetAllPromotions,
     * already filtered for today and the account) for the price code: ToQty >= FromQty and a price or a
     * free quantity. Code = COLUMN_CPRTYPE (promotion code such as "DDEAL", "PROMO", "CONT…"), PromoNo = _CPRNO, DebDeal = _CPRNO when Code is "DDEAL", DealUser = _DTOUSER.
     */
    public List<PriceGrid> getPriceGrid(String stock, String link, String priceCode) {
        List<PriceGrid> out = new ArrayList<>();
        // _PRCODE NULL or '' applies to every price code: with "01", rows coded '', NULL or '01'
        // qualify. A row with FROMQTY 10 and TOQTY 5 is dropped. A row priced only excl, with
        // _PRICEINCL 0 and no free quantity, is dropped too.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _DESCRIPTION1, _CPRNO, COLUMN_CPRTYPE, _FREESTOCKCODE, _FREELINKCODE, _FREEDESCRIPTION01, _DTOUSER, " +
                "_FROMQTY, _TOQTY, _PRICEINCL, _PRICEEXCL, _FREEPER, _FREEQTY, _MAXQTY FROM SysContactDet " +
                "WHERE _STOCKCODE = ? AND IFNULL(_LINKCODE, '') = ? AND IFNULL(_PRCODE, '') IN ('', ?) AND IFNULL(_TOQTY, 0) >= IFNULL(_FROMQTY, 0) " +
                "AND (IFNULL(_PRICEINCL, 0) > 0 OR IFNULL(_FREEQTY, 0) > 0) ORDER BY _FROMQTY, _recid", new String[]{nz(stock), nz(link), nz(priceCode)})) {
            while (c.moveToNext()) {
                PriceGrid g = new PriceGrid();
                g.Description = s(c, 0);
                g.PromoNo = s(c, 1);
                // Trimmed before the DDEAL test below, so a padded "DDEAL " still counts.
                g.Code = s(c, 2).trim();
                g.FreeStCode = s(c, 3);
                g.FreeLCode = s(c, 4);
                g.FreeDescr = s(c, 5);
                g.DealUser = s(c, 6);
                g.DebDeal = g.Code.equalsIgnoreCase("DDEAL") ? g.PromoNo : "";
                g.FromQty = c.getFloat(7);
                g.ToQty = c.getFloat(8);
                g.PriceIncl = c.getFloat(9);
                g.PriceExcl = c.getFloat(10);
                g.FreePer = c.getFloat(11);
                g.FreeQty = c.getFloat(12);
                g.MaxQty = c.getFloat(13);
                out.add(g);
            }
        }
        return out;
    }

    /** All VIP reward tiers (POSVIPRewardDet), ordered by reward code and FromQty. */
    public List<POSVIPRewardDet> getVIPRewards() {
        List<POSVIPRewardDet> out = new ArrayList<>();
        // No arguments are bound, so null is passed as the selection arguments.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _DESCRIPTION1, _STOCKCODE, _LINKCODE, COLUMN_REWARD_CODE, _FROMQTY, _TOQTY, COLUMN_POINTS " +
                "FROM POSVIPRewardDet ORDER BY COLUMN_REWARD_CODE, _FROMQTY", null)) {
            while (c.moveToNext()) {
                POSVIPRewardDet v = new POSVIPRewardDet();
                v.DESCRIPTION1 = s(c, 0);
                v.STOCKCODE = s(c, 1);
                v.LINKCODE = s(c, 2);
                v.RewardCode = s(c, 3);
                v.FROMQTY = c.getFloat(4);
                v.TOQTY = c.getFloat(5);
                v.Points = c.getInt(6);
                out.add(v);
            }
        }
        return out;
    }

    /* ---------------- Table-set writer ---------------- */

    /**
     * Replaces rows of a local table with JSON rows keyed by column names (case-insensitive; keys that
     * are not columns are skipped). where == null deletes all rows first, else only the rows it selects
     * (where is fixed SQL with "?" placeholders). Returns the rows inserted, or -1 for an unknown table.
     */
    public int replaceRows(String table, JSONArray rows, String where, String... whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        String name;
        // The table is found case-insensitively and its stored spelling is used from here on. An
        // unknown name returns -1 before anything is written.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", new String[]{nz(table)})) {
            if (!c.moveToFirst()) return -1;
            name = c.getString(0);
        }
        Map<String, String> cols = new HashMap<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + name + "\")", null)) {
            while (c.moveToNext()) cols.put(c.getString(1).toLowerCase(), c.getString(1));
        }
        int n = 0;
        db.beginTransaction();
        try {
            // With a null where every row is deleted and whereArgs is ignored.
            db.delete(name, where, where == null ? null : whereArgs);
            // A null rows array still runs the delete, leaving the table emptied and returning 0.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject r = rows.optJSONObject(i);
                // Array entries that are not objects are skipped silently.
                if (r == null) continue;
                ContentValues cv = new ContentValues();
                for (Iterator<String> it = r.keys(); it.hasNext(); ) {
                    String k = it.next();
                    // The JSON key "_StockCode" becomes "_stockcode" and finds the column
                    // "_STOCKCODE"; a key with no column is dropped.
                    String col = cols.get(k.toLowerCase());
                    if (col == null) continue;
                    Object v = r.opt(k);
                    // JSONObject.NULL and a missing value both become SQL NULL.
                    if (v == null || v == JSONObject.NULL) cv.putNull(col);
                    else if (v instanceof Integer || v instanceof Long) cv.put(col, ((Number) v).longValue());
                    else if (v instanceof Number) cv.put(col, ((Number) v).doubleValue());
                    else cv.put(col, String.valueOf(v));
                }
                // A row that has no matching key is neither inserted nor counted.
                if (cv.size() > 0) {
                    // Any insert failure throws out of the loop, the transaction ends unmarked,
                    // and the delete is rolled back with it.
                    db.insertOrThrow(name, null, cv);
                    n++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The count covers inserted rows only, not the deleted ones.
        return n;
    }

    /* ---------------- helpers ---------------- */

    private List<PROMO_COMBO_PRICE> combos(String sql, String... args) {
        List<PROMO_COMBO_PRICE> out = new ArrayList<>();
        // Column indexes follow COMBO_SELECT, so a caller's appended clauses must not change the
        // select list.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                PROMO_COMBO_PRICE p = new PROMO_COMBO_PRICE();
                p.COMBONO = s(c, 0);
                p.STOCKCODE = s(c, 1);
                p.LINKCODE = s(c, 2);
                p.VARIANTCODE = s(c, 3);
                p.DESCRIPTION = s(c, 4);
                p.STATUS = s(c, 5);
                p.QUANTITY = c.getFloat(6);
                p.GRIDQTY = c.getFloat(7);
                p.SELLEXCL = c.getFloat(8);
                p.SELLINCL = c.getFloat(9);
                p.COSTEXCL = c.getFloat(10);
                p.COSTINCL = c.getFloat(11);
                out.add(p);
            }
        }
        return out;
    }

    private SparseArray<String> intMap(String sql, String... args) {
        SparseArray<String> map = new SparseArray<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Rows with a NULL key are skipped. A duplicate key overwrites the earlier value,
                // so the query's ORDER BY decides which one wins.
                if (!c.isNull(0)) map.put(c.getInt(0), s(c, 1));
            }
        }
        return map;
    }

    private static String s(Cursor c, int i) {
        // A NULL column and a null string both come back as "", so callers never see null text.
        String v = c.isNull(i) ? "" : c.getString(i);
        return v == null ? "" : v;
    }

    /**
     * Lets a null argument be bound as "", because rawQuery and delete need non-null argument
     * strings.
     */
    private static String nz(String v) {
        return v == null ? "" : v;
    }
}

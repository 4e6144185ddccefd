package com.solrinix.genonlineorders.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItemSubs;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The local trolley (genonlineorders_trolley.db): table Trolley, one column per TrolleyItem field,
 * and table TrolleySub, one column per TrolleyItemSubs field, whose rows belong to a trolley line
 * by TrolleyRecID. RecID is the row id of both. Rows are read and written through
 * JSONObjectConvert, so a column takes the name of its model field. Every screen makes its own
 * instance and calls it from the main and IO threads; one lock serialises them all.
 */
public class SQLliteDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "genonlineorders_trolley.db";
    private static final int DB_VERSION = 1;
    static final String TROLLEY = "Trolley";
    static final String TROLLEY_SUB = "TrolleySub";
    private static final Object LOCK = new Object();

    public SQLliteDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TROLLEY, TrolleyItem.class));
        db.execSQL(createTable(TROLLEY_SUB, TrolleyItemSubs.class));
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_TrolleySub1 ON " + TROLLEY_SUB + " (TrolleyRecID)");
    }

    /** The trolley only holds the open document, so an upgrade starts it empty. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TROLLEY);
        db.execSQL("DROP TABLE IF EXISTS " + TROLLEY_SUB);
        onCreate(db);
    }

    /**
     * All lines, by RecID: "DESC" newest first, anything else oldest first. withQtyOnly leaves out
     * lines of quantity 0 (the last-sale suggestions), as the completion screen posts the rest.
     */
    public List<TrolleyItem> getTrolleyItems(String order, boolean withQtyOnly) {
        synchronized (LOCK) {
            return rows(TrolleyItem.class, "SELECT * FROM " + TROLLEY + (withQtyOnly ? " WHERE Quantity > 0" : "")
                    + " ORDER BY RecID " + ("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC"));
        }
    }

    /**
     * The newest editable line (Editable "Y", not a COMBO header) of this stock, link and size code
     * with this PIN ("" = no voucher), other than skipRecID (0 = none); barcodes must match only
     * when both are known. Null when there is none.
     */
    public TrolleyItem getTrolleyItemEditable(String stock, String link, String barcode, String sizeCode, int skipRecID, String pin) {
        synchronized (LOCK) {
            List<TrolleyItem> l = rows(TrolleyItem.class, "SELECT * FROM " + TROLLEY + " WHERE StockCode = ? AND LinkCode = ? AND SizeCode = ? AND Pin = ? "
                            + "AND (Barcode = ? OR ? = '' OR Barcode = '') AND UPPER(Editable) = 'Y' AND UPPER(PromotionType) <> 'COMBO' AND RecID <> ? "
                            + "ORDER BY RecID DESC LIMIT 1",
                    nz(stock), nz(link), nz(sizeCode), nz(pin), nz(barcode), nz(barcode), String.valueOf(skipRecID));
            return l.isEmpty() ? null : l.get(0);
        }
    }

    /** The first sub-line of line recId for this variant code (the item chosen for a combo's variant slot), or null. */
    public TrolleyItemSubs getTrolleyItemSub(int recId, String variantCode) {
        synchronized (LOCK) {
            List<TrolleyItemSubs> l = rows(TrolleyItemSubs.class, "SELECT * FROM " + TROLLEY_SUB
                    + " WHERE TrolleyRecID = ? AND VARIANTCODE = ? COLLATE NOCASE ORDER BY RecID LIMIT 1", String.valueOf(recId), nz(variantCode));
            return l.isEmpty() ? null : l.get(0);
        }
    }

    /** All sub-lines of line recId, in the order they were stored. */
    public List<TrolleyItemSubs> getTrolleyItemSubs(int recId) {
        synchronized (LOCK) {
            return rows(TrolleyItemSubs.class, "SELECT * FROM " + TROLLEY_SUB + " WHERE TrolleyRecID = ? ORDER BY RecID", String.valueOf(recId));
        }
    }

    /**
     * Quantity held on the other lines that share the item's pricing: lines of the same stock and
     * link code (other sizes, other lines) and, when the item has a Variant code, every line of
     * that variant group. The item's own line is not counted: its RecID, or for a new item
     * (RecID 0) the editable line that updateTrolleyItem would replace. COMBO headers, manual
     * prices (PriceChange "Y") and "DDEAL" lines are not counted.
     */
    public float svp_Sum_Item_Quantity(TrolleyItem item) {
        synchronized (LOCK) {
            int own = ownRecID(item);
            float sum = 0;
            try (Cursor c = getReadableDatabase().rawQuery("SELECT SUM(Quantity) FROM " + TROLLEY + " WHERE RecID <> ? AND UPPER(PromotionType) <> 'COMBO' "
                            + "AND UPPER(PriceChange) <> 'Y' AND UPPER(PromotionCode) <> 'DDEAL' AND ((StockCode = ? AND LinkCode = ? AND StockCode <> '') OR (Variant = ? AND Variant <> ''))",
                    new String[]{String.valueOf(own), item.getStockCode(), item.getLinkCode(), item.getVariant()})) {
                if (c.moveToFirst() && !c.isNull(0)) sum = c.getFloat(0);
            }
            return sum;
        }
    }

    /**
     * Stores a line. It updates the row of the item's RecID when that row exists; otherwise, with
     * merge, the editable line of the same stock, link, barcode, size and PIN (the callers have
     * preloaded its quantity); otherwise it inserts a new row. With setRecID the stored RecID is
     * written back into the item. [0] "0" ok or "E-0006", [1] message.
     */
    public SparseArray<String> updateTrolleyItem(TrolleyItem item, boolean merge, boolean setRecID) {
        SparseArray<String> out = new SparseArray<>();
        try {
            synchronized (LOCK) {
                int target = exists(item.getRecID()) ? item.getRecID() : 0;
                if (target == 0 && merge) {
                    TrolleyItem old = getTrolleyItemEditable(item.getStockCode(), item.getLinkCode(), item.getBarcode(), item.SizeCode, 0, item.getPin());
                    if (old != null) target = old.getRecID();
                }
                int recId = write(TROLLEY, item, target);
                if (setRecID) item.setRecID(recId);
            }
            out.put(0, "0");
            out.put(1, "Done!!");
        } catch (Exception e) {
            out.put(0, "E-0006");
            out.put(1, e.getMessage());
        }
        return out;
    }

    /** Stores an edited line: by its RecID when that row exists, else as updateTrolleyItem(item, true, true). */
    public SparseArray<String> updateTrolleyItem_Editable(TrolleyItem item) {
        return updateTrolleyItem(item, true, true);
    }

    /**
     * Updates the row of the item's RecID. When no such row exists, insertMissing stores the item
     * as a new row (setRecID writes the new RecID back); otherwise nothing is written and [0] is "E-0003".
     */
    public SparseArray<String> updateTrolleyItem_ID(TrolleyItem item, boolean insertMissing, boolean setRecID) {
        synchronized (LOCK) {
            if (!exists(item.getRecID()) && !insertMissing) {
                SparseArray<String> out = new SparseArray<>();
                out.put(0, "E-0003");
                out.put(1, "Trolley Line [" + item.getRecID() + "] Was Not Found!!");
                return out;
            }
            return updateTrolleyItem(item, false, setRecID);
        }
    }

    /** Deletes line recId and its sub-lines; returns the number of lines deleted. */
    public int deleteTrolley(int recId) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TROLLEY_SUB, "TrolleyRecID = ?", new String[]{String.valueOf(recId)});
            return db.delete(TROLLEY, "RecID = ?", new String[]{String.valueOf(recId)});
        }
    }

    /** Empties the trolley: all lines, and with them their sub-lines. */
    public void clearTrolley() {
        synchronized (LOCK) {
            getWritableDatabase().delete(TROLLEY, null, null);
            getWritableDatabase().delete(TROLLEY_SUB, null, null);
        }
    }

    /** Empties the sub-lines only. */
    public void clearTrolleySub() {
        synchronized (LOCK) {
            getWritableDatabase().delete(TROLLEY_SUB, null, null);
        }
    }

    /** Stores a sub-line (used by LocalUtility for the components of a COMBO line): by its RecID when that row exists, else as a new row. */
    void updateTrolleyItemSub(TrolleyItemSubs sub) {
        synchronized (LOCK) {
            boolean found;
            try (Cursor c = getReadableDatabase().rawQuery("SELECT RecID FROM " + TROLLEY_SUB + " WHERE RecID = ?", new String[]{String.valueOf(sub.RecID)})) {
                found = c.moveToFirst();
            }
            try {
                sub.RecID = write(TROLLEY_SUB, sub, found ? sub.RecID : 0);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    /* ---------------- helpers ---------------- */

    /** The RecID of the row the item stands for: its own, or for a new item the editable line it would replace (0 = none). */
    int ownRecID(TrolleyItem item) {
        if (item.getRecID() > 0) return item.getRecID();
        TrolleyItem old = getTrolleyItemEditable(item.getStockCode(), item.getLinkCode(), item.getBarcode(), item.SizeCode, 0, item.getPin());
        return old == null ? 0 : old.getRecID();
    }

    /** True when a trolley line with this RecID is stored. */
    boolean exists(int recId) {
        if (recId <= 0) return false;
        synchronized (LOCK) {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT RecID FROM " + TROLLEY + " WHERE RecID = ?", new String[]{String.valueOf(recId)})) {
                return c.moveToFirst();
            }
        }
    }

    /** Updates row recId (> 0) or inserts (0) from the model's fields, RecID left out; returns the row's RecID. */
    private int write(String table, Object model, int recId) throws Exception {
        JSONObject o = JSONObjectConvert.Object2JSON(model);
        ContentValues cv = new ContentValues();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equals("RecID")) continue;
            Object v = o.get(k);
            if (v instanceof Float || v instanceof Double) cv.put(k, ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(k, ((Number) v).longValue());
            else cv.put(k, String.valueOf(v));
        }
        SQLiteDatabase db = getWritableDatabase();
        if (recId > 0) {
            db.update(table, cv, "RecID = ?", new String[]{String.valueOf(recId)});
            return recId;
        }
        return (int) db.insertOrThrow(table, null, cv);
    }

    /** Rows of a query as models: each row goes through a JSONObject keyed by column name. */
    private <T> List<T> rows(Class<T> c, String sql, String... args) {
        List<T> out = new ArrayList<>();
        try (Cursor cur = getReadableDatabase().rawQuery(sql, args)) {
            while (cur.moveToNext()) {
                JSONObject o = new JSONObject();
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    switch (cur.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            o.put(cur.getColumnName(i), cur.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            o.put(cur.getColumnName(i), cur.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            o.put(cur.getColumnName(i), cur.getString(i));
                            break;
                        default:
                            break;
                    }
                }
                out.add(JSONObjectConvert.JSON2Object(o, c));
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return out;
    }

    /** CREATE TABLE with one column per declared non-static field: TEXT '' / REAL 0 / INTEGER 0; RecID is the key. */
    private static String createTable(String table, Class<?> c) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (RecID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.getName().equals("RecID")) continue;
            Class<?> t = f.getType();
            sql.append(", \"").append(f.getName()).append("\" ")
                    .append(t == String.class ? "TEXT DEFAULT ''" : t == float.class || t == double.class ? "REAL DEFAULT 0" : "INTEGER DEFAULT 0");
        }
        return sql.append(")").toString();
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }
}

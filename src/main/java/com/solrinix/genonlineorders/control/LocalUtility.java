package com.solrinix.genonlineorders.control;

import android.database.Cursor;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.PROMO_COMBO_PRICE;
import com.solrinix.genesis_core.model.PriceGrid;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItemSubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pricing and promotions of the local trolley: the unit price by the debtor's VAT indicator, the
 * quantity breaks of the price grid (GLOBAL_SESSION.PRICEGRID), variant promotions
 * (SysVariantDet) and combos (SysComboHdr / SysComboPrices). Everything is local, so it runs on the
 * main and IO threads alike.
 * <p>
 * Prices on a line: Incl / Excl are the unit prices it is sold at (grid, tier or normal price),
 * Price is the one of them that its VAT mode takes, and OldIncl / OldExcl keep the normal price
 * while a grid row or a variant tier prices the line.
 */
public class LocalUtility {

    /** PromotionType and PromotionCode of lines priced by a variant promotion tier. */
    static final String VARIANT_TYPE = "V", VARIANT_CODE = "VARIANT";
    /** PromotionType and PromotionCode of a combo header line. */
    static final String COMBO = "COMBO";

    /**
     * Unit price of a line from the prices it holds: Excl for a line priced exclusive of VAT (its
     * Price equals Excl and not Incl), else Incl. A manual price (PriceChange "Y"), a "DDEAL" line
     * and a COMBO header keep their Price. Returns the same item.
     */
    public static TrolleyItem CalculatePrice(TrolleyItem item) {
        if (keepsPrice(item) || item.getPromotionType().equalsIgnoreCase(COMBO)) return item;
        boolean exclusive = item.getPrice() == item.getExcl() && item.getPrice() != item.getIncl();
        item.setPrice(exclusive ? item.getExcl() : item.getIncl());
        return item;
    }

    /**
     * Line total = Price * Quantity, rounded to cents, after CalculatePrice. Quantity is what the
     * price is per: units, or for tile items the quantity the box count gives (the callers keep
     * Quantity and NOOFBOX together).
     */
    public static void CalculateLineTotal(TrolleyItem item) {
        CalculatePrice(item);
        CalculateLineTotal_LITE(item);
    }

    /** Line total = Price * Quantity, rounded to cents, from the Price as it stands. */
    public static void CalculateLineTotal_LITE(TrolleyItem item) {
        item.setLineTotal(Utils.sg_RoundTo(item.getPrice() * item.getQuantity(), 2));
    }

    /**
     * Prices a line with the grid of GLOBAL_SESSION.PRICEGRID (loaded for this item by
     * LoadStockPrice). The grid row is picked by spg_PickLowestPrice for the line's quantity and
     * the quantity of its other lines (svp_Sum_Item_Quantity). A row gives its price (or, without
     * a price, only its free stock) and its promotion fields; no row gives the normal price and no
     * promotion. Price follows vat ("E" = Excl, else Incl). A manual price (PriceChange "Y") and
     * a COMBO header are left as they are. Returns the same item.
     */
    public static TrolleyItem UpdatePricing(SQLliteDB sDB, TrolleyItem item, String vat) {
        if (item.getPriceChange().equalsIgnoreCase("Y") || item.getPromotionType().equalsIgnoreCase(COMBO)) return item;
        float total = item.getQuantity() + (sDB == null ? 0 : sDB.svp_Sum_Item_Quantity(item));
        priceLine(item, grid(), total, vat);
        return item;
    }

    /**
     * Contract prices over several lines of one stock item (other sizes, or a line locked at its
     * promotion maximum and a new one): the grid row goes by the quantity of all of them. The
     * other editable lines of the item's stock and link code are repriced with
     * GLOBAL_SESSION.PRICEGRID for that combined quantity and stored. The item counts with its
     * quantity unless its row was deleted. Returns the item itself, which UpdatePricing then
     * prices for the same combined quantity.
     */
    public static TrolleyItem Revalue_MultiContractLines(SQLliteDB sDB, TrolleyItem item, String vat) {
        List<PriceGrid> grid = grid();
        if (sDB == null || grid.isEmpty() || item.getStockCode().isEmpty() || keepsPrice(item)) return item;
        int own = sDB.ownRecID(item);
        List<TrolleyItem> others = new ArrayList<>();
        for (TrolleyItem t : sDB.getTrolleyItems("ASC", false)) {
            if (t.getRecID() != own && t.getStockCode().equals(item.getStockCode()) && t.getLinkCode().equals(item.getLinkCode())
                    && t.getEditable().equalsIgnoreCase("Y") && !keepsPrice(t)) others.add(t);
        }
        if (others.isEmpty()) return item;
        boolean present = item.getRecID() <= 0 || sDB.exists(item.getRecID());
        float total = (present ? item.getQuantity() : 0) + sDB.svp_Sum_Item_Quantity(item);
        for (TrolleyItem t : others) {
            priceLine(t, grid, total, vat);
            CalculateLineTotal_LITE(t);
            sDB.updateTrolleyItem_ID(t, false, true);
        }
        return item;
    }

    /**
     * The lowest-priced row of GLOBAL_SESSION.PRICEGRID whose FromQty..ToQty (ToQty 0 = no upper
     * bound) holds the quantity, which is the larger of qty and totalQty; qty -1 takes any row
     * (for the deal text). Rows with a price rank before rows that only give free stock. Null
     * when no row applies.
     */
    public static PriceGrid spg_PickLowestPrice(float qty, float totalQty) {
        return pickLowest(grid(), qty, totalQty);
    }

    /**
     * Variant promotion of the item's Variant group ("PLUS" after a line was stored, "MINUS" after
     * one was reduced or deleted; both re-evaluate the whole group). The group's lines (quantity
     * above 0, no manual price, no "DDEAL") are priced by their summed quantity: when it lies in a
     * tier's FROMQTY..TOQTY of SysVariantDet, every line takes the tier's PRICEINCL / PRICEEXCL
     * (Price by vat), Promotion "Y", PromotionType "V", PromotionCode "VARIANT" and PromotionNo
     * the tier's promotion; below every tier, lines priced by a tier go back to their own price
     * (normal or grid).
     */
    public static void svp_Process_VariantPromo(String mode, TrolleyItem item, SQLliteDB sDB, String vat) {
        if (item == null || sDB == null || item.getVariant().isEmpty()) return;
        List<TrolleyItem> group = new ArrayList<>();
        float sum = 0;
        for (TrolleyItem t : sDB.getTrolleyItems("ASC", false)) {
            if (t.getVariant().equalsIgnoreCase(item.getVariant()) && t.getQuantity() > 0 && !keepsPrice(t) && !t.getPromotionType().equalsIgnoreCase(COMBO)) {
                group.add(t);
                sum += t.getQuantity();
            }
        }
        PriceGrid tier = pickLowest(variantTiers(item.getVariant()), sum, sum);
        if (tier != null && tier.PriceIncl <= 0 && tier.PriceExcl <= 0) tier = null;
        for (TrolleyItem t : group) {
            if (tier != null) {
                float[] normal = normalPrice(t, gridOf(t));
                t.setOldIncl(normal[0]);
                t.setOldExcl(normal[1]);
                t.setIncl(tier.PriceIncl);
                t.setExcl(tier.PriceExcl);
                t.setPrice(isExcl(vat) ? t.getExcl() : t.getIncl());
                clearPromotion(t);
                t.setPromotion("Y");
                t.setPromotionType(VARIANT_TYPE);
                t.setPromotionCode(VARIANT_CODE);
                t.setPromotionNo(tier.PromoNo);
            } else if (t.getPromotionType().equalsIgnoreCase(VARIANT_TYPE)) {
                priceLine(t, gridOf(t), t.getQuantity() + sDB.svp_Sum_Item_Quantity(t), vat);
            } else continue;
            CalculateLineTotal_LITE(t);
            sDB.updateTrolleyItem_ID(t, false, true);
        }
    }

    /**
     * Combos (SysComboHdr with its components in SysComboPrices): while every component is in
     * the trolley in at least its QUANTITY (a component with a stock code matches lines of that
     * stock and link code, one with only a VARIANTCODE matches lines of that Variant; lines of
     * quantity above 0, no manual price, no "DDEAL"), one whole combo is taken out of them (lines
     * reduced, or deleted at 0, and repriced) into a COMBO header line of its own: StockCode "",
     * Description1 the combo's description, PromotionType and PromotionCode "COMBO", PromotionNo
     * the COMBONO, Editable "N", Incl / Excl the combo's SELLINCL / SELLEXCL (else the sum of its
     * components), Price by vat, Quantity 1. Its sub-lines hold, per component and source item,
     * the quantity taken, the item's codes, the component's VARIANTCODE and the component's
     * SELLINCL / SELLEXCL. One header per combo, because the screens break a combo up
     * (DeleteTrolleyCombo) by restoring one QUANTITY of each other component and deleting the
     * header. The variant promotions of the reduced lines are then re-evaluated.
     */
    public static void Process_ComboLines(SQLliteDB sDB, String vat) {
        if (sDB == null || GLOBAL_SESSION.myDB == null) return;
        for (String[] hdr : comboHeaders()) {
            List<PROMO_COMBO_PRICE> parts = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(hdr[0]);
            if (parts.isEmpty()) continue;
            Set<String> variants = new LinkedHashSet<>();
            while (true) {
                // One whole combo out of the lines, in memory first
                List<TrolleyItem> lines = sDB.getTrolleyItems("ASC", false);
                Map<Integer, Float> left = new HashMap<>();
                Map<Integer, TrolleyItem> touched = new HashMap<>();
                List<TrolleyItemSubs> taken = new ArrayList<>();
                boolean complete = true;
                for (PROMO_COMBO_PRICE p : parts) {
                    float need = partQty(p);
                    for (TrolleyItem t : lines) {
                        if (need <= 0.0001f || !fits(t, p)) continue;
                        float has = left.containsKey(t.getRecID()) ? left.get(t.getRecID()) : t.getQuantity();
                        float take = Math.min(need, has);
                        if (take <= 0) continue;
                        left.put(t.getRecID(), has - take);
                        touched.put(t.getRecID(), t);
                        taken.add(comboSub(hdr[0], p, t, take));
                        need -= take;
                    }
                    if (need > 0.0001f) complete = false;
                }
                if (!complete) break;
                storeCombo(sDB, hdr, parts, taken, touched.get(taken.get(0).TrolleyRecID), vat);
                // The source lines: reduced and repriced, or deleted
                for (TrolleyItem t : touched.values()) {
                    float qty = left.get(t.getRecID());
                    if (qty <= 0.0001f) {
                        sDB.deleteTrolley(t.getRecID());
                    } else {
                        t.setQuantity(qty);
                        priceLine(t, gridOf(t), qty + sDB.svp_Sum_Item_Quantity(t), vat);
                        CalculateLineTotal_LITE(t);
                        sDB.updateTrolleyItem_ID(t, false, true);
                    }
                    if (!t.getVariant().isEmpty()) variants.add(t.getVariant());
                }
            }
            for (String v : variants) {
                TrolleyItem probe = new TrolleyItem();
                probe.setVariant(v);
                svp_Process_VariantPromo("MINUS", probe, sDB, vat);
            }
        }
    }

    /* ---------------- helpers ---------------- */

    /** A manual price (PriceChange "Y") or a "DDEAL" line keeps its price. */
    private static boolean keepsPrice(TrolleyItem t) {
        return t.getPriceChange().equalsIgnoreCase("Y") || t.getPromotionCode().equalsIgnoreCase("DDEAL");
    }

    private static boolean isExcl(String vat) {
        return vat != null && vat.equalsIgnoreCase("E");
    }

    private static List<PriceGrid> grid() {
        return GLOBAL_SESSION.PRICEGRID == null ? new ArrayList<>() : GLOBAL_SESSION.PRICEGRID;
    }

    /** The grid of any line, read from the local promotions (GLOBAL_SESSION.PRICEGRID only holds the last loaded item's). */
    private static List<PriceGrid> gridOf(TrolleyItem t) {
        return GLOBAL_SESSION.myDB == null ? new ArrayList<>() : GLOBAL_SESSION.myDB.getPriceGrid(t.getStockCode(), t.getLinkCode(), t.getPriceCode());
    }

    /**
     * Prices one line with a grid for a quantity: the row for (Quantity, total), else the normal
     * price; Promotion "Y" when the row names a promotion (a number or a known code). The line's
     * own normal price (a size's) stands in for the item's normal-price row of PRICEGRID.
     */
    private static void priceLine(TrolleyItem t, List<PriceGrid> grid, float total, String vat) {
        float[] normal = normalPrice(t, grid);
        List<PriceGrid> rows = new ArrayList<>(grid);
        PriceGrid own = new PriceGrid();
        if (grid == GLOBAL_SESSION.PRICEGRID && !rows.isEmpty()) {
            own.PriceIncl = normal[0];
            own.PriceExcl = normal[1];
            rows.set(0, own);
        }
        PriceGrid row = pickLowest(rows, t.getQuantity(), total);
        if (row == own) row = null;
        t.setOldIncl(normal[0]);
        t.setOldExcl(normal[1]);
        clearPromotion(t);
        if (row != null && (row.PriceIncl > 0 || row.PriceExcl > 0)) {
            t.setIncl(row.PriceIncl);
            t.setExcl(row.PriceExcl);
        } else {
            t.setIncl(normal[0]);
            t.setExcl(normal[1]);
        }
        if (row != null) {
            String type = promotionType(row.Code);
            t.setPromotion(!type.isEmpty() || !row.PromoNo.isEmpty() ? "Y" : "N");
            t.setPromotionType(type);
            t.setPromotionCode(row.Code);
            t.setPromotionNo(row.PromoNo);
            t.setDEBDeal(row.DebDeal);
            t.setFreeStockCode(row.FreeStCode);
            t.setFreeLinkCode(row.FreeLCode);
            t.setFreeDescription01(row.FreeDescr);
            t.setFreePerQty(row.FreePer);
            t.setFreeQuantity(row.FreeQty);
            t.setPromoMaxQuantity(row.MaxQty);
        }
        t.setPrice(isExcl(vat) ? t.getExcl() : t.getIncl());
    }

    /** Promotion "N" and no promotion fields. */
    private static void clearPromotion(TrolleyItem t) {
        t.setPromotion("N");
        t.setPromotionType("");
        t.setPromotionCode("");
        t.setPromotionNo("");
        t.setDEBDeal("");
        t.setFreeStockCode("");
        t.setFreeLinkCode("");
        t.setFreeDescription01("");
        t.setFreePerQty(0);
        t.setFreeQuantity(0);
        t.setPromoMaxQuantity(0);
    }

    /**
     * The normal unit prices {incl, excl} of a line: OldIncl / OldExcl while a variant tier or a
     * grid row prices it (its Incl / Excl are a row's), else its Incl / Excl.
     */
    private static float[] normalPrice(TrolleyItem t, List<PriceGrid> grid) {
        if (t.getOldIncl() > 0 || t.getOldExcl() > 0) {
            boolean promoPriced = t.getPromotionType().equalsIgnoreCase(VARIANT_TYPE);
            for (PriceGrid g : grid) {
                if ((g.PriceIncl > 0 || g.PriceExcl > 0) && g.PriceIncl == t.getIncl() && g.PriceExcl == t.getExcl()) promoPriced = true;
            }
            if (promoPriced) return new float[]{t.getOldIncl(), t.getOldExcl()};
        }
        return new float[]{t.getIncl(), t.getExcl()};
    }

    /** "DDEAL" D, "CONT…" C, "PROMO" P, "SELL…" S, "CSTP…" T, "DEP…" E, "ITM…" I, else "". */
    private static String promotionType(String code) {
        if (code.equalsIgnoreCase("DDEAL")) return "D";
        if (code.regionMatches(true, 0, "CONT", 0, 4)) return "C";
        if (code.equalsIgnoreCase("PROMO")) return "P";
        if (code.regionMatches(true, 0, "SELL", 0, 4)) return "S";
        if (code.regionMatches(true, 0, "CSTP", 0, 4)) return "T";
        if (code.regionMatches(true, 0, "DEP", 0, 3)) return "E";
        if (code.regionMatches(true, 0, "ITM", 0, 3)) return "I";
        return "";
    }

    private static PriceGrid pickLowest(List<PriceGrid> rows, float qty, float totalQty) {
        PriceGrid best = null;
        float q = Math.max(qty, totalQty);
        for (PriceGrid g : rows) {
            if (qty != -1f && (q < g.FromQty || (g.ToQty > 0 && q > g.ToQty))) continue;
            if (best == null || cheaper(g, best)) best = g;
        }
        return best;
    }

    private static boolean cheaper(PriceGrid a, PriceGrid b) {
        boolean pa = a.PriceIncl > 0 || a.PriceExcl > 0, pb = b.PriceIncl > 0 || b.PriceExcl > 0;
        if (pa != pb) return pa;
        return a.PriceIncl < b.PriceIncl || (a.PriceIncl == b.PriceIncl && a.PriceExcl < b.PriceExcl);
    }

    /** Tiers of a variant code (SysVariantDet) as grid rows: FromQty, ToQty, PriceIncl, PriceExcl, PromoNo = _VARIANTPROMO. */
    private static List<PriceGrid> variantTiers(String variant) {
        List<PriceGrid> out = new ArrayList<>();
        if (GLOBAL_SESSION.myDB == null) return out;
        try (Cursor c = GLOBAL_SESSION.myDB.getReadableDatabase().rawQuery("SELECT _VARIANTPROMO, _FROMQTY, _TOQTY, _PRICEINCL, _PRICEEXCL FROM SysVariantDet "
                + "WHERE _VARIANTCODE = ? COLLATE NOCASE ORDER BY _FROMQTY, _recid", new String[]{variant})) {
            while (c.moveToNext()) {
                PriceGrid g = new PriceGrid();
                g.PromoNo = c.isNull(0) ? "" : c.getString(0);
                g.FromQty = c.getFloat(1);
                g.ToQty = c.getFloat(2);
                g.PriceIncl = c.getFloat(3);
                g.PriceExcl = c.getFloat(4);
                out.add(g);
            }
        }
        return out;
    }

    /** Combo headers (SysComboHdr): {COMBONO, DESCRIPTION, SELLINCL, SELLEXCL, COSTINCL, COSTEXCL}. */
    private static List<String[]> comboHeaders() {
        List<String[]> out = new ArrayList<>();
        try (Cursor c = GLOBAL_SESSION.myDB.getReadableDatabase().rawQuery("SELECT COLUMN_COMBONO, COLUMN_DESCRIPTION, _SELLINCL, _SELLEXCL, _COSTINCL, _COSTEXCL "
                + "FROM SysComboHdr WHERE IFNULL(COLUMN_COMBONO, '') <> '' ORDER BY _recid", null)) {
            while (c.moveToNext()) {
                String[] h = new String[6];
                for (int i = 0; i < 6; i++) h[i] = c.isNull(i) ? "" : c.getString(i);
                out.add(h);
            }
        }
        return out;
    }

    private static float partQty(PROMO_COMBO_PRICE p) {
        return p.QUANTITY > 0 ? p.QUANTITY : 1;
    }

    /** A trolley line that can fill a combo component. */
    private static boolean fits(TrolleyItem t, PROMO_COMBO_PRICE p) {
        if (t.getQuantity() <= 0 || keepsPrice(t) || t.getPromotionType().equalsIgnoreCase(COMBO) || t.getStockCode().isEmpty()) return false;
        if (p.STOCKCODE.isEmpty() && p.LINKCODE.isEmpty())
            return !p.VARIANTCODE.isEmpty() && p.VARIANTCODE.equalsIgnoreCase(t.getVariant());
        return p.STOCKCODE.equalsIgnoreCase(t.getStockCode()) && p.LINKCODE.equalsIgnoreCase(t.getLinkCode());
    }

    /** A combo sub-line for qty of line t filling component p (TrolleyRecID holds t's RecID until the header is stored). */
    private static TrolleyItemSubs comboSub(String comboNo, PROMO_COMBO_PRICE p, TrolleyItem t, float qty) {
        TrolleyItemSubs s = new TrolleyItemSubs();
        s.TrolleyRecID = t.getRecID();
        s.COMBONO = comboNo;
        s.STOCKCODE = t.getStockCode();
        s.LINKCODE = t.getLinkCode();
        s.VARIANTCODE = p.VARIANTCODE;
        s.STOCKTYPE = t.getStockType();
        s.SPLITCODE = t.getSplitCode() == 0 ? "" : String.valueOf(t.getSplitCode());
        s.DESCRIPTION1 = t.getDescription1();
        s.DESCRIPTION2 = t.getDescription2();
        s.BARCODE = t.getBarcode();
        s.PRICECODE = t.getPriceCode();
        s.VATCODE = t.getVATCode();
        s.TILESIZE = t.getTILESIZE();
        s.TILEGRADE = t.getTILEGRADE();
        s.QUANTITY = qty;
        s.INCL = p.SELLINCL;
        s.EXCL = p.SELLEXCL;
        s.COSTINCL = p.COSTINCL > 0 ? p.COSTINCL : t.getCostIncl();
        s.COSTEXCL = p.COSTEXCL > 0 ? p.COSTEXCL : t.getCostExcl();
        s.VATRATE = t.getVATRate();
        s.SQMBOX = t.getSQMBOX();
        s.CASES = t.getCASES();
        s.PALETTES = t.getPALETTES();
        s.WEIGHT = t.getWEIGHT();
        s.UNITS = t.getUnits();
        return s;
    }

    /** Stores one combo as a new COMBO header line (Quantity 1) with its sub-lines. */
    private static void storeCombo(SQLliteDB sDB, String[] hdr, List<PROMO_COMBO_PRICE> parts, List<TrolleyItemSubs> taken, TrolleyItem first, String vat) {
        float incl = Utils.String2Float(hdr[2]), excl = Utils.String2Float(hdr[3]);
        float costIncl = Utils.String2Float(hdr[4]), costExcl = Utils.String2Float(hdr[5]);
        if (incl <= 0 && excl <= 0) {
            for (PROMO_COMBO_PRICE p : parts) {
                incl += p.SELLINCL * partQty(p);
                excl += p.SELLEXCL * partQty(p);
            }
        }
        if (costIncl <= 0 && costExcl <= 0) {
            for (PROMO_COMBO_PRICE p : parts) {
                costIncl += p.COSTINCL * partQty(p);
                costExcl += p.COSTEXCL * partQty(p);
            }
        }
        TrolleyItem head = new TrolleyItem();
        head.setDescription1(hdr[1].isEmpty() ? hdr[0] : hdr[1]);
        head.setPromotion("Y");
        head.setPromotionType(COMBO);
        head.setPromotionCode(COMBO);
        head.setPromotionNo(hdr[0]);
        head.setEditable("N");
        head.setCO(GLOBAL_SESSION.ACCOUNT_COMPANY);
        head.setBranch(GLOBAL_SESSION.ACCOUNT_BRANCH);
        head.setWH(first.getWH());
        head.setPriceCode(first.getPriceCode());
        head.setSalesRep(first.getSalesRep());
        head.setIncl(incl);
        head.setExcl(excl);
        head.setCostIncl(costIncl);
        head.setCostExcl(costExcl);
        head.setPrice(isExcl(vat) ? excl : incl);
        head.setQuantity(1);
        CalculateLineTotal_LITE(head);
        sDB.updateTrolleyItem(head, false, true);
        for (TrolleyItemSubs s : taken) {
            s.TrolleyRecID = head.getRecID();
            sDB.updateTrolleyItemSub(s);
        }
    }
}

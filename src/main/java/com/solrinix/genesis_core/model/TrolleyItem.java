/*
 * Holds one trolley line as private fields behind getter and setter pairs, plus three public
 * string fields that bypass the null mapping. LocalUtility works on it in place. It picks Price
 * from Incl or Excl by the debtor's VAT mode, and keeps the normal prices in OldIncl and OldExcl
 * while a grid row or variant tier prices the line. It clears and refills the promotion fields
 * together, and sets LineTotal to Price times Quantity rounded to cents. Several setters, such as
 * setFreeStockCode and setDEBDeal, have no matching getter in this class.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * One trolley line. Private fields are named as the accessor suffixes; they are also the JSON keys
 * of a line sent to SaveOrder. FreeQuantity backs both setFreeQuantity and getFreeStockQty.
 * String values are never null.
 */
public class TrolleyItem implements Serializable {
    /**
     * These are public and assigned directly, so unlike the private strings they can be set to
     * null; they start as empty strings.
     */
    public String SizeItem = "", SizeCode = "", SuppCode = "";

    private String StockCode = "", LinkCode = "", Barcode = "", Description1 = "", Description2 = "", CO = "", Branch = "", WH = "";
    /**
     * PriceChange "Y" marks a manual price that CalculatePrice, UpdatePricing and the variant and
     * combo processing leave untouched. Editable "Y" is required before Revalue_MultiContractLines
     * reprices a line, and combo header lines are given "N".
     */
    private String PriceCode = "", StockType = "", Pin = "", Editable = "", NegativeQty = "", PriceChange = "", TileItem = "", Promotion = "";
    /**
     * PromotionType is a one-letter code derived from the grid row's Code (for example "CONTRACT"
     * gives "C"), "V" for a variant tier, or "COMBO" for a combo header. PromotionCode "DDEAL"
     * also makes a line keep its price, and lines sharing a Variant are priced together by their
     * summed quantity.
     */
    private String PromotionType = "", PromotionCode = "", PromotionNo = "", Variant = "", FreeStockCode = "", FreeLinkCode = "", FreeDescription01 = "", DEBDeal = "";
    private String SalesRep = "", VATCode = "", TILESIZE = "", TILEGRADE = "";
    /**
     * Quantity is what Price is per, so a line of Price 12.50 and Quantity 3 gets a LineTotal of
     * 37.50. FreePerQty, FreeQuantity and PromoMaxQuantity come from the chosen grid row and are
     * zeroed whenever the promotion is cleared.
     */
    private float Quantity, OnHand, SQMBOX, FreePerQty, FreeQuantity, PromoMaxQuantity, Price, Incl;
    /**
     * OldIncl and OldExcl count as the normal price only while one of them is above 0 and the line
     * is priced by a variant tier or by a grid row whose prices equal its Incl and Excl. Otherwise
     * Incl and Excl themselves are taken as the normal price.
     */
    private float Excl, LineTotal, CostIncl, CostExcl, OldIncl, OldExcl, Incl01, Excl01;
    private float SplitPriceIncl, SplitPriceExcl, VATRate, CASES, PALETTES, WEIGHT;
    /**
     * RecID identifies the stored row, and Revalue_MultiContractLines treats a RecID of 0 or below
     * as a line not yet stored whose quantity still counts. A SplitCode of 0 becomes an empty
     * SPLITCODE on combo sub-lines.
     */
    private int RecID, Units, NOOFBOX, QtyDecimal, SplitCode, SplitUnits;

    public TrolleyItem() {
    }

    public String getStockCode() {
        return StockCode;
    }

    public void setStockCode(String v) {
        // An empty stock code keeps a line out of every combo component, and combo header lines
        // are created with it empty.
        StockCode = v == null ? "" : v;
    }

    public String getLinkCode() {
        return LinkCode;
    }

    public void setLinkCode(String v) {
        LinkCode = v == null ? "" : v;
    }

    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String v) {
        Barcode = v == null ? "" : v;
    }

    public String getDescription1() {
        return Description1;
    }

    public void setDescription1(String v) {
        Description1 = v == null ? "" : v;
    }

    public String getDescription2() {
        return Description2;
    }

    public void setDescription2(String v) {
        Description2 = v == null ? "" : v;
    }

    public String getCO() {
        return CO;
    }

    public void setCO(String v) {
        CO = v == null ? "" : v;
    }

    public String getBranch() {
        return Branch;
    }

    public void setBranch(String v) {
        Branch = v == null ? "" : v;
    }

    public String getWH() {
        return WH;
    }

    public void setWH(String v) {
        WH = v == null ? "" : v;
    }

    public String getPriceCode() {
        return PriceCode;
    }

    public void setPriceCode(String v) {
        PriceCode = v == null ? "" : v;
    }

    public String getStockType() {
        return StockType;
    }

    public void setStockType(String v) {
        StockType = v == null ? "" : v;
    }

    public String getPin() {
        return Pin;
    }

    public String getEditable() {
        return Editable;
    }

    public void setEditable(String v) {
        Editable = v == null ? "" : v;
    }

    public String getNegativeQty() {
        return NegativeQty;
    }

    public void setNegativeQty(String v) {
        NegativeQty = v == null ? "" : v;
    }

    public String getPriceChange() {
        return PriceChange;
    }

    public void setPriceChange(String v) {
        PriceChange = v == null ? "" : v;
    }

    public String getTileItem() {
        return TileItem;
    }

    public void setTileItem(String v) {
        TileItem = v == null ? "" : v;
    }

    public String getPromotion() {
        return Promotion;
    }

    public void setPromotion(String v) {
        Promotion = v == null ? "" : v;
    }

    public String getPromotionType() {
        return PromotionType;
    }

    public void setPromotionType(String v) {
        PromotionType = v == null ? "" : v;
    }

    public String getPromotionCode() {
        return PromotionCode;
    }

    public void setPromotionCode(String v) {
        PromotionCode = v == null ? "" : v;
    }

    public String getPromotionNo() {
        return PromotionNo;
    }

    public void setPromotionNo(String v) {
        PromotionNo = v == null ? "" : v;
    }

    public String getVariant() {
        return Variant;
    }

    public void setVariant(String v) {
        Variant = v == null ? "" : v;
    }

    /**
     * FreeStockCode, FreeLinkCode and FreeDescription01 are emptied on every reprice and refilled
     * from the grid row's free stock when a row applies.
     */
    public void setFreeStockCode(String v) {
        FreeStockCode = v == null ? "" : v;
    }

    public void setFreeLinkCode(String v) {
        FreeLinkCode = v == null ? "" : v;
    }

    public String getFreeDescription01() {
        return FreeDescription01;
    }

    public void setFreeDescription01(String v) {
        FreeDescription01 = v == null ? "" : v;
    }

    public void setDEBDeal(String v) {
        DEBDeal = v == null ? "" : v;
    }

    public String getSalesRep() {
        return SalesRep;
    }

    public void setSalesRep(String v) {
        SalesRep = v == null ? "" : v;
    }

    public String getVATCode() {
        return VATCode;
    }

    public void setVATCode(String v) {
        VATCode = v == null ? "" : v;
    }

    public String getTILESIZE() {
        return TILESIZE;
    }

    public void setTILESIZE(String v) {
        TILESIZE = v == null ? "" : v;
    }

    public String getTILEGRADE() {
        return TILEGRADE;
    }

    public void setTILEGRADE(String v) {
        TILEGRADE = v == null ? "" : v;
    }

    public float getQuantity() {
        return Quantity;
    }

    /**
     * Combo processing lowers the quantity here after taking part of a line into a combo; a
     * remainder of 0.0001 or less deletes the line instead.
     */
    public void setQuantity(float v) {
        Quantity = v;
    }

    public float getOnHand() {
        return OnHand;
    }

    public void setOnHand(float v) {
        OnHand = v;
    }

    public float getSQMBOX() {
        return SQMBOX;
    }

    public void setSQMBOX(float v) {
        SQMBOX = v;
    }

    public float getFreePerQty() {
        return FreePerQty;
    }

    public void setFreePerQty(float v) {
        FreePerQty = v;
    }

    public void setFreeQuantity(float v) {
        FreeQuantity = v;
    }

    public float getPromoMaxQuantity() {
        return PromoMaxQuantity;
    }

    public void setPromoMaxQuantity(float v) {
        PromoMaxQuantity = v;
    }

    /**
     * Price is kept equal to Excl when the VAT mode is "E" and to Incl otherwise; CalculatePrice
     * infers the mode from which of the two it currently matches.
     */
    public float getPrice() {
        return Price;
    }

    public void setPrice(float v) {
        Price = v;
    }

    public float getIncl() {
        return Incl;
    }

    public void setIncl(float v) {
        Incl = v;
    }

    public float getExcl() {
        return Excl;
    }

    public void setExcl(float v) {
        Excl = v;
    }

    public float getLineTotal() {
        return LineTotal;
    }

    public void setLineTotal(float v) {
        LineTotal = v;
    }

    public float getCostIncl() {
        return CostIncl;
    }

    public void setCostIncl(float v) {
        CostIncl = v;
    }

    public float getCostExcl() {
        return CostExcl;
    }

    public void setCostExcl(float v) {
        CostExcl = v;
    }

    public float getOldIncl() {
        return OldIncl;
    }

    public void setOldIncl(float v) {
        OldIncl = v;
    }

    public float getOldExcl() {
        return OldExcl;
    }

    public void setOldExcl(float v) {
        OldExcl = v;
    }

    public void setIncl01(float v) {
        Incl01 = v;
    }

    public void setExcl01(float v) {
        Excl01 = v;
    }

    public void setSplitPriceIncl(float v) {
        SplitPriceIncl = v;
    }

    public void setSplitPriceExcl(float v) {
        SplitPriceExcl = v;
    }

    public float getVATRate() {
        return VATRate;
    }

    public void setVATRate(float v) {
        VATRate = v;
    }

    public float getCASES() {
        return CASES;
    }

    public void setCASES(float v) {
        CASES = v;
    }

    public float getPALETTES() {
        return PALETTES;
    }

    public void setPALETTES(float v) {
        PALETTES = v;
    }

    public float getWEIGHT() {
        return WEIGHT;
    }

    public void setWEIGHT(float v) {
        WEIGHT = v;
    }

    public int getRecID() {
        return RecID;
    }

    public void setRecID(int v) {
        RecID = v;
    }

    public int getUnits() {
        return Units;
    }

    public void setUnits(int v) {
        Units = v;
    }

    public int getNOOFBOX() {
        return NOOFBOX;
    }

    public void setNOOFBOX(int v) {
        NOOFBOX = v;
    }

    public int getQtyDecimal() {
        return QtyDecimal;
    }

    public void setQtyDecimal(int v) {
        QtyDecimal = v;
    }

    public int getSplitCode() {
        return SplitCode;
    }

    public void setSplitCode(int v) {
        SplitCode = v;
    }

    public void setSplitUnits(int v) {
        SplitUnits = v;
    }

    public float getFreeStockQty() {
        return FreeQuantity;
    }
}

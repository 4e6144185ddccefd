package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Stock master record with the prices of a price code. Field names are also the JSON keys on the wire.
 */
public class StkMaster implements Serializable {
    public String StockCode = "", LinkCode = "", Barcode = "", Description1 = "", Description2 = "", ScaleItem = "", Status = "", StockType = "", VATCode = "", Variant = "", SuppCode = "", NegativeQty = "", PriceChange = "", TileItem = "", TILESIZE = "", TILEGRADE = "", SizeItem = "";
    public float Incl, Excl, CostIncl, CostExcl, OnHand, VATRate, SQMBOX, Weight;
    public int Units, QtyDecimal;

    public StkMaster() {
    }
}

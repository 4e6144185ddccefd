package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * One price grid / deal row of a stock item. Field names are also the JSON keys on the wire.
 */
public class PriceGrid implements Serializable {
    public String Description = "", PromoNo = "", Code = "", FreeStCode = "", FreeLCode = "", FreeDescr = "", DealUser = "", DebDeal = "";
    public float FromQty, ToQty, PriceIncl, PriceExcl, FreePer, FreeQty, MaxQty;

    public PriceGrid() {
    }
}

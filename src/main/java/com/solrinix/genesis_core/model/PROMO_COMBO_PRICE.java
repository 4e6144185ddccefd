package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * One component of a combo promotion (SysComboPrices). Field names are also the JSON keys on the wire.
 */
public class PROMO_COMBO_PRICE implements Serializable {
    public String COMBONO = "", STOCKCODE = "", LINKCODE = "", VARIANTCODE = "", DESCRIPTION = "", STATUS = "";
    public float QUANTITY, GRIDQTY, SELLEXCL, SELLINCL, COSTEXCL, COSTINCL;

    public PROMO_COMBO_PRICE() {
    }
}

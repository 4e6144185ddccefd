package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Sub line (bundle / combo component) of a trolley line. Field names are also the JSON keys on the wire.
 */
public class TrolleyItemSubs implements Serializable {
    public int RecID, TrolleyRecID;
    public String STOCKCODE = "", LINKCODE = "", VARIANTCODE = "", COMBONO = "", STOCKTYPE = "", SPLITCODE = "", DESCRIPTION1 = "", DESCRIPTION2 = "", BARCODE = "", PRICECODE = "", VATCODE = "", TILESIZE = "", TILEGRADE = "";
    public float QUANTITY, INCL, EXCL, COSTINCL, COSTEXCL, VATRATE, SQMBOX, CASES, PALETTES, WEIGHT;
    public int UNITS, NOOFBOX;

    public TrolleyItemSubs() {
    }
}

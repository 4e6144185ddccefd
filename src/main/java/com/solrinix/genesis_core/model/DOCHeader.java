package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Header of a saved document. Field names are also the JSON keys on the wire.
 */
public class DOCHeader implements Serializable {
    public String TXTP = "", DOCNO = "", DOCDATE = "", REFERENCE = "", ACCOUNT = "", VATINDICATOR = "";
    public float TOTALINCL;

    public DOCHeader() {
    }
}

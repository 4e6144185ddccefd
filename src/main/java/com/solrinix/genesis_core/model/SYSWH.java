package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Warehouse. Field names are also the JSON keys on the wire.
 */
public class SYSWH implements Serializable {
    public String WH = "", WHNAME = "";

    public SYSWH() {
    }
}

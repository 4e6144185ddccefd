package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Alternate barcode of a stock item. Field names are also the JSON keys on the wire.
 */
public class STKAltBarcodes implements Serializable {
    public String BARCODE = "";

    public STKAltBarcodes() {
    }
}

package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Stock balance of an item in one warehouse. Field names are also the JSON keys on the wire.
 */
public class STKBalance implements Serializable {
    public String WH = "";
    public float ONHAND, SALESORDER, PURORDER;

    public STKBalance() {
    }
}

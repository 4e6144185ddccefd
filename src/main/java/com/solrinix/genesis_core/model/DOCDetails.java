package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * One line of a saved document. Field names are also the JSON keys on the wire.
 */
public class DOCDetails implements Serializable {
    public String STOCKCODE = "", LINKCODE = "", DESCRIPTION1 = "";
    public float QUANTITY, PRICE, LINETOTAL;

    public DOCDetails() {
    }
}

package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Document (transaction) type. Field names are also the JSON keys on the wire.
 */
public class SysTxTp implements Serializable {
    public String TxTp = "";

    public SysTxTp() {
    }
}

package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * POS till record. Field names are also the JSON keys on the wire.
 */
public class POSTillMaster implements Serializable {
    public String TILLNO = "", NAME = "";

    public POSTillMaster() {
    }
}

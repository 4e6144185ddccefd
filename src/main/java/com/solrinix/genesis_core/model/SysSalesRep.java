package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Sales rep. Field names are also the JSON keys on the wire.
 */
public class SysSalesRep implements Serializable {
    public String RepCode = "", RepName = "";

    public SysSalesRep() {
    }
}

package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * System user. Field names are also the JSON keys on the wire.
 */
public class SysUser implements Serializable {
    public String USERCODE = "", NAME = "", DEFWH = "";

    public SysUser() {
    }
}

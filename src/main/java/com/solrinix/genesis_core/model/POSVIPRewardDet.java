package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * VIP reward tier. Field names are also the JSON keys on the wire.
 */
public class POSVIPRewardDet implements Serializable {
    public String DESCRIPTION1 = "", STOCKCODE = "", LINKCODE = "", RewardCode = "";
    public float FROMQTY, TOQTY;
    public int Points;

    public POSVIPRewardDet() {
    }
}

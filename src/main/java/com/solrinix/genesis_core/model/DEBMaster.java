package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * Debtor account master record. Field names are also the JSON keys on the wire.
 */
public class DEBMaster implements Serializable {
    public String Account = "", Name = "", IdNo = "", Contact = "", CellPhone = "", Email = "", BusAddress1 = "", BusAddress2 = "", BusAddress3 = "", BusAddress4 = "", VATIndicator = "", PriceCode = "", GroupCode = "";

    public DEBMaster() {
    }
}

package com.solrinix.genesis_core.model;

/**
 * A stock item the debtor bought before (GetLastSaleStock); same fields as StkMaster.
 */
public class StkLastSale extends StkMaster {

    public StkLastSale() {
    }
}

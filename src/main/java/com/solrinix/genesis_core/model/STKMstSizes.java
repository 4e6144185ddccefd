package com.solrinix.genesis_core.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One size of a stock item with its prices and quantity. Field names are also the JSON keys on the wire.
 */
public class STKMstSizes implements Serializable {
    public String StockCode = "", LinkCode = "", SizeCode = "", CO = "", Branch = "";
    public float CostIncl, CostExcl, SellIncl, SellExcl, Quantity;

    public STKMstSizes() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof STKMstSizes)) return false;
        STKMstSizes s = (STKMstSizes) o;
        return Objects.equals(StockCode, s.StockCode) && Objects.equals(LinkCode, s.LinkCode) && Objects.equals(SizeCode, s.SizeCode)
                && Objects.equals(CO, s.CO) && Objects.equals(Branch, s.Branch);
    }

    @Override
    public int hashCode() {
        return Objects.hash(StockCode, LinkCode, SizeCode, CO, Branch);
    }

    @Override
    public String toString() {
        return SizeCode;
    }
}

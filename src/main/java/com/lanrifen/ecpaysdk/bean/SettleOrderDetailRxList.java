/*
 * Serializable bean holding one detail line's item name, count, spec and price; count and spec are
 * kept as text while the price is a double.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class SettleOrderDetailRxList implements Serializable {
    String itemName;
    String itemCnt;
    String itemSpec;
    /**
     * A double, so prices carry binary floating-point rounding; the value is 0.0 until set.
     */
    double itemPric;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemCnt() {
        return itemCnt;
    }

    public void setItemCnt(String itemCnt) {
        this.itemCnt = itemCnt;
    }

    public String getItemSpec() {
        return itemSpec;
    }

    public void setItemSpec(String itemSpec) {
        this.itemSpec = itemSpec;
    }

    public double getItemPric() {
        return itemPric;
    }

    public void setItemPric(double itemPric) {
        this.itemPric = itemPric;
    }
}

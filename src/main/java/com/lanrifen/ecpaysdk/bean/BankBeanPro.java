/*
 * Wrapper whose records field holds a list of bank card records; it is null until set.
 */
package com.lanrifen.ecpaysdk.bean;

import java.util.List;

public class BankBeanPro {
    List<BankBean> records;

    public List<BankBean> getRecords() {
        return records;
    }

    public void setRecords(List<BankBean> records) {
        this.records = records;
    }
}

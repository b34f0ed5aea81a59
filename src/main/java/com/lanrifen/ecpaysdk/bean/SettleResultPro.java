/*
 * Bean carrying one string field, setlSn, which is null until set.
 */
package com.lanrifen.ecpaysdk.bean;

public class SettleResultPro {
    String setlSn;

    public String getSetlSn() {
        return setlSn;
    }

    public void setSetlSn(String setlSn) {
        this.setlSn = setlSn;
    }
}

/*
 * Mutable holder of two string serials, setlSn and ownpaySn, each with a getter and setter and
 * null until set.
 */
package com.lanrifen.ecpaysdk.bean;

public class PrePayPro {
    String setlSn;
    String ownpaySn;

    public String getSetlSn() {
        return setlSn;
    }

    public void setSetlSn(String setlSn) {
        this.setlSn = setlSn;
    }

    public String getOwnpaySn() {
        return ownpaySn;
    }

    public void setOwnpaySn(String ownpaySn) {
        this.ownpaySn = ownpaySn;
    }
}

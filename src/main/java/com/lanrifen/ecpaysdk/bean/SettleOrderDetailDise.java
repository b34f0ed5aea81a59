/*
 * Serializable pair of strings with getters and setters, used as the element type of
 * SettleOrderDetailPro's diseList so that list can be serialized too.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class SettleOrderDetailDise implements Serializable {
    String diseDetlCodg;
    String diseDetlName;

    public String getDiseDetlCodg() {
        return diseDetlCodg;
    }

    public void setDiseDetlCodg(String diseDetlCodg) {
        this.diseDetlCodg = diseDetlCodg;
    }

    public String getDiseDetlName() {
        return diseDetlName;
    }

    public void setDiseDetlName(String diseDetlName) {
        this.diseDetlName = diseDetlName;
    }
}

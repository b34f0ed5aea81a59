/*
 * Serializable card record with a getter and setter per field. Being Serializable, it can be put
 * into an Intent extra. BankListAdapter reads the number, name, type and code to draw a row.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;

public class BankBean implements Serializable {
    String bankCardId;
    String bankNo;
    String bankName;
    String cardType;
    /**
     * Key passed to BankUtils.getBankSrc to pick the card's icon.
     */
    String bankCode;

    public String getBankCardId() {
        return bankCardId;
    }

    public void setBankCardId(String bankCardId) {
        this.bankCardId = bankCardId;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}

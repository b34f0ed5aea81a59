/*
 * Holds one icon resource id, set once, which BankListAdapter shows for a card.
 */
package com.lanrifen.ecpaysdk.bean;

public class BankSrc {
    int bankIcon;

    public BankSrc(int bankIcon) {
        this.bankIcon = bankIcon;
    }

    public int getBankIcon() {
        return bankIcon;
    }
}

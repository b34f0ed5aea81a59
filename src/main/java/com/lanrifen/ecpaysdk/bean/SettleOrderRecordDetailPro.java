/*
 * Bean pairing a status string with a nested ExtData holder whose single field carries a
 * SettleOrderDetailPro; both levels stay null until set.
 */
package com.lanrifen.ecpaysdk.bean;

public class SettleOrderRecordDetailPro {
    String ordStas;
    ExtData extData;

    public String getOrdStas() {
        return ordStas;
    }

    public void setOrdStas(String ordStas) {
        this.ordStas = ordStas;
    }

    public ExtData getExtData() {
        return extData;
    }

    public void setExtData(ExtData extData) {
        this.extData = extData;
    }

    /**
     * Static, so instances exist without an outer SettleOrderRecordDetailPro.
     */
    public static class ExtData {
        SettleOrderDetailPro rxDtl;

        public SettleOrderDetailPro getRxDtl() {
            return rxDtl;
        }

        public void setRxDtl(SettleOrderDetailPro rxDtl) {
            this.rxDtl = rxDtl;
        }
    }
}

/*
 * Serializable order record with a getter and setter per field. SettleListActivity fills a list of
 * these from its response, reads them to draw rows and picks the order to open from them. The
 * amounts are doubles and default to 0.0, while the strings and lists stay null until set.
 */
package com.lanrifen.ecpaysdk.bean;

import java.io.Serializable;
import java.util.List;

public class SettleOrderDetailPro implements Serializable {
    /**
     * Passed as the payOrderId extra when a row is tapped.
     */
    String payOrdId;
    /**
     * Shown in each list row through AmountUtil after conversion to text.
     */
    double ownpayAmt;
    double feeSumamt;
    double psnAcctPay;
    double fundPay;
    /**
     * Shown in the tv_org_name view of each list row.
     */
    String orgName;
    String hsecfc;
    /**
     * Read as yyyyMMdd text by the list screen; null shows as an empty date.
     */
    String chrgDate;
    String chrgTime;
    String rgstDeptName;
    String drName;
    String otpType;
    /**
     * Both list fields stay null until set.
     */
    List<SettleOrderDetailDise> diseList;
    List<SettleOrderDetailRxList> rxList;

    public String getPayOrdId() {
        return payOrdId;
    }

    public void setPayOrdId(String payOrdId) {
        this.payOrdId = payOrdId;
    }

    public double getOwnpayAmt() {
        return ownpayAmt;
    }

    public void setOwnpayAmt(double ownpayAmt) {
        this.ownpayAmt = ownpayAmt;
    }

    public double getFeeSumamt() {
        return feeSumamt;
    }

    public void setFeeSumamt(double feeSumamt) {
        this.feeSumamt = feeSumamt;
    }

    public double getPsnAcctPay() {
        return psnAcctPay;
    }

    public void setPsnAcctPay(double psnAcctPay) {
        this.psnAcctPay = psnAcctPay;
    }

    public double getFundPay() {
        return fundPay;
    }

    public void setFundPay(double fundPay) {
        this.fundPay = fundPay;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getHsecfc() {
        return hsecfc;
    }

    public void setHsecfc(String hsecfc) {
        this.hsecfc = hsecfc;
    }

    public String getChrgDate() {
        return chrgDate;
    }

    public void setChrgDate(String chrgDate) {
        this.chrgDate = chrgDate;
    }

    public String getChrgTime() {
        return chrgTime;
    }

    public void setChrgTime(String chrgTime) {
        this.chrgTime = chrgTime;
    }

    public String getRgstDeptName() {
        return rgstDeptName;
    }

    public void setRgstDeptName(String rgstDeptName) {
        this.rgstDeptName = rgstDeptName;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getOtpType() {
        return otpType;
    }

    public void setOtpType(String otpType) {
        this.otpType = otpType;
    }

    public List<SettleOrderDetailDise> getDiseList() {
        return diseList;
    }

    public void setDiseList(List<SettleOrderDetailDise> diseList) {
        this.diseList = diseList;
    }

    public List<SettleOrderDetailRxList> getRxList() {
        return rxList;
    }

    public void setRxList(List<SettleOrderDetailRxList> rxList) {
        this.rxList = rxList;
    }
}

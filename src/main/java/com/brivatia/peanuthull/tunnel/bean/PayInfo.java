/*
 * Carries two strings, sn and payId, exactly as the caller sets them; both are null until their
 * setters run.
 */
package com.brivatia.peanuthull.tunnel.bean;

/**
 * 网页发起的支付：设备 SN 与充值方式 paymentid
 */
public class PayInfo {
    private String sn;
    private String payId;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }
}

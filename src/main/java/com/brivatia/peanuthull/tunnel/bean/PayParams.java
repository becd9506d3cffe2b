/*
 * Carries a payment id and an order sn as plain strings, each null until set and returned
 * unchanged by its getter.
 */
package com.brivatia.peanuthull.tunnel.bean;

/**
 * 订单支付参数：payment id and order sn.
 */
public class PayParams {
    private String paymentId;
    private String sn;

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}

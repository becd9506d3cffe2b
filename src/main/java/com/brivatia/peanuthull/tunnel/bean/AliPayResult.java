/*
 * Pairs a payment result code with the PayCallBack that should receive it, so both travel as one
 * object; both fields stay null until set.
 */
package com.brivatia.peanuthull.tunnel.bean;

import com.brivatia.peanuthull.tunnel.listeners.PayCallBack;

/**
 * One payment's resultStatus and the callback to tell it to.
 */
public class AliPayResult {
    private PayCallBack callBack;
    private String result;

    public PayCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(PayCallBack callBack) {
        this.callBack = callBack;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

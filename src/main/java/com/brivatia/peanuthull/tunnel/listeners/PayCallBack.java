/*
 * Payment result callback with success, error and API-loaded events, plus error codes 0x01 to 0x05
 * for onError.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface PayCallBack {
    int ERROR_GET_PAYMENT_INFO_FAIL = 0x02;
    int ERROR_GET_PAY_CANCEL = 0x03;
    int ERROR_GET_PAY_CONFIRM = 0x04;
    int ERROR_GET_PAY_INFO_FAIL = 0x01;
    int ERROR_GET_PAY_FAIL = 0x05;

    void onSuccess();

    void onError(int errorCode);

    void onLoadPayApi();
}

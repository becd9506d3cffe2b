/*
 * An exception carrying an int error code and a message; the message also goes to Exception, so
 * getMessage and getErrorMsg return the same text.
 */
package com.brivatia.peanuthull.tunnel.throwable;

/**
 * 网络请求错误：HTTP 状态码（或本地错误码）与原始错误内容（通常是服务器返回的 JSON）
 */
public class RxThrowable extends Exception {

    private final int errorCode;
    private final String errorMsg;

    public RxThrowable(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

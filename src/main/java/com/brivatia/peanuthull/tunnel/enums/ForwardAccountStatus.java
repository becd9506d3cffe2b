/*
 * Names the forward account states 0 to 4, from ACCOUNT_STATUS_OK through
 * ACCOUNT_STATUS_FORBIDDEN, and converts between them and their int codes.
 */
package com.brivatia.peanuthull.tunnel.enums;

public enum ForwardAccountStatus {
    /** 资源正常 */
    ACCOUNT_STATUS_OK(0),
    /** 未登录花生壳 */
    ACCOUNT_STATUS_NOTLOGGED(1),
    /** 本账号未激活 */
    ACCOUNT_STATUS_UNACTIVATED(2),
    /** 花生壳账号没有流量了 */
    ACCOUNT_STATUS_OVERFLOW(3),
    /** 本账号已被停用，暂时无法使用隧道服务 */
    ACCOUNT_STATUS_FORBIDDEN(4),;

    private int value;

    ForwardAccountStatus(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code outside 0 to 4. A code of 0 maps to ACCOUNT_STATUS_OK, so a null
     * result always means an unknown code, never the OK state.
     */
    public static ForwardAccountStatus valueOf(int code) {
        ForwardAccountStatus status = null;
        switch (code) {
            case 0:
                status = ACCOUNT_STATUS_OK;
                break;
            case 1:
                status = ACCOUNT_STATUS_NOTLOGGED;
                break;
            case 2:
                status = ACCOUNT_STATUS_UNACTIVATED;
                break;
            case 3:
                status = ACCOUNT_STATUS_OVERFLOW;
                break;
            case 4:
                status = ACCOUNT_STATUS_FORBIDDEN;
                break;
        }

        return status;
    }

    public int getValue() {
        return value;
    }
    
}

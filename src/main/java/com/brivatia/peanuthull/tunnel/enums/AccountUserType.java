/*
 * Maps integer account type codes to named constants and back. The codes are powers of two, 1
 * through 128, so each one fits a single bit of an int, but valueOf(int) matches only one exact
 * code.
 */
package com.brivatia.peanuthull.tunnel.enums;

public enum AccountUserType {
    TYPE_DEFAULT(1),
    TYPE_LOG_PH(2),
    TYPE_DELA(4),
    TYPE_PREMIUM(8),
    TYPE_REAL_NAME(16),
    TYPE_HTTP(32),
    TYPE_FORWARD(64),
    TYPE_TRY_PHSERVER(128);

    private int value;

    AccountUserType(int value) {
        this.value = value;
    }

    /**
     * A combined value such as 3 (1 | 2), or any unlisted number, falls through every case and
     * returns null. getValue gives the code back, so valueOf(x.getValue()) returns x for every
     * constant.
     */
    public static AccountUserType valueOf(int code) {
        AccountUserType status = null;
        switch (code) {
            case 1:
                status = TYPE_DEFAULT;
                break;
            case 2:
                status = TYPE_LOG_PH;
                break;
            case 4:
                status = TYPE_DELA;
                break;
            case 8:
                status = TYPE_PREMIUM;
                break;
            case 16:
                status = TYPE_REAL_NAME;
                break;
            case 32:
                status = TYPE_HTTP;
                break;
            case 64:
                status = TYPE_FORWARD;
                break;
            case 128:
                status = TYPE_TRY_PHSERVER;
                break;
        }

        return status;
    }

    public int getValue() {
        return value;
    }

}

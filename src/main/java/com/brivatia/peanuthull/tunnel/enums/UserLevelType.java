/*
 * Maps account level codes 0 to 7, from LEVEL_TYPE_FREE through LEVEL_TYPE_SELFDEFINE, to
 * constants, and getValue maps each constant back to its code.
 */
package com.brivatia.peanuthull.tunnel.enums;

public enum UserLevelType {
    LEVEL_TYPE_FREE(0),
    LEVEL_TYPE_PROFESSIONAL(1),
    LEVEL_TYPE_BUSINESS(2),
    LEVEL_TYPE_ULITMATE(3),
    LEVEL_TYPE_ENTERPRISE(4),
    LEVEL_TYPE_CUSTOM(5),
    LEVEL_TYPE_ENJOY(6),
    LEVEL_TYPE_SELFDEFINE(7);

    private int value;

    UserLevelType(int value) {
        this.value = value;
    }

    /**
     * The codes are consecutive and follow declaration order, so each code equals the constant's
     * ordinal(). Lookup still goes through the switch, and any value outside 0 to 7, such as 8,
     * gives null.
     */
    public static UserLevelType valueOf(int code) {
        UserLevelType status = null;
        switch (code) {
            case 0:
                status = LEVEL_TYPE_FREE;
                break;
            case 1:
                status = LEVEL_TYPE_PROFESSIONAL;
                break;
            case 2:
                status = LEVEL_TYPE_BUSINESS;
                break;
            case 3:
                status = LEVEL_TYPE_ULITMATE;
                break;
            case 4:
                status = LEVEL_TYPE_ENTERPRISE;
                break;
            case 5:
                status = LEVEL_TYPE_CUSTOM;
                break;
            case 6:
                status = LEVEL_TYPE_ENJOY;
                break;
            case 7:
                status = LEVEL_TYPE_SELFDEFINE;
                break;
        }

        return status;
    }

    public int getValue() {
        return value;
    }
}

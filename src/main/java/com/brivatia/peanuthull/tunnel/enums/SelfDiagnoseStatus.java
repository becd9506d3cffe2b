/*
 * Names the diagnosis outcomes 0 to 2 and converts between them and ints.
 */
package com.brivatia.peanuthull.tunnel.enums;

public enum SelfDiagnoseStatus {
    /** 正常 */
    RESULT_NORMAL(0),
    /** 成功 */
    RESULT_SUCCEED(1),
    /** 失败 */
    RESULT_ERROR(2),;

    private int value;

    SelfDiagnoseStatus(int value) {
        this.value = value;
    }

    /**
     * Any code besides 0, 1 and 2 returns null. ForwardServiceCallback passes that null straight
     * on to its diagnose listener.
     */
    public static SelfDiagnoseStatus valueOf(int code) {
        SelfDiagnoseStatus status = null;
        switch (code) {
            case 0:
                status = RESULT_NORMAL;
                break;
            case 1:
                status = RESULT_SUCCEED;
                break;
            case 2:
                status = RESULT_ERROR;
                break;
        }

        return status;
    }

    public int getValue() {
        return value;
    }

}

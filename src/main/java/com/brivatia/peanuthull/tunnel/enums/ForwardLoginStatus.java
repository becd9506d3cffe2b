/*
 * Names the forward login result codes 0 to 4 and converts between them and ints. Code 0
 * (RC_ERR_OK) is the only one that marks no error.
 */
package com.brivatia.peanuthull.tunnel.enums;

public enum ForwardLoginStatus {
    /** 无错误 */
    RC_ERR_OK(0),
    /** 服务失败、关闭 */
    RC_ERR_SERVICE_FAILED(1),
    /** license无效 */
    RC_ERR_INVALID_LIC(2),
    /** license为空 */
    RC_ERR_NULL_LIC(3),
    /** 连接被踢掉 */
    RC_ERR_KICKOFF(4),;

    private int value;

    ForwardLoginStatus(int value) {
        this.value = value;
    }

    /**
     * A switch over the five codes. Any other int, such as 5 or -1, returns null rather than
     * throwing.
     */
    public static ForwardLoginStatus valueOf(int code) {
        ForwardLoginStatus status = null;
        switch (code) {
            case 0:
                status = RC_ERR_OK;
                break;
            case 1:
                status = RC_ERR_SERVICE_FAILED;
                break;
            case 2:
                status = RC_ERR_INVALID_LIC;
                break;
            case 3:
                status = RC_ERR_NULL_LIC;
                break;
            case 4:
                status = RC_ERR_KICKOFF;
                break;
        }

        return status;
    }

    public int getValue() {
        return value;
    }
}

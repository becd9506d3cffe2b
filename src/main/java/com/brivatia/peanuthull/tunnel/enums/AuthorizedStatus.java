/*
 * Names the authorization error codes 100 to 110, each with a doc comment holding the message
 * shown to the user. valueOf(int) turns a received code into its constant through a switch, and
 * getValue turns a constant back into its code.
 */
package com.brivatia.peanuthull.tunnel.enums;

public enum AuthorizedStatus {

    /**
     * 连接远程服务器失败，请检查网络。
     */
    ERROR_CONNECT_FAILED(100),
    /**
     * 您尚未传真实名，请登录花生壳官网上传身份证信息。
     */
    ERROR_NO_REAL_NAME(101),
    /**
     * 您的帐号已过期，请登录您的帐号充值。
     */
    ERROR_EXPIRE(102),
    /**
     * 您的花生壳已被冻结，请登录花生壳官网查看冻结原因。
     */
    ERROR_LOCKED(103),
    /**
     * 您的花生壳未激活。
     */
    ERROR_NOT_ACTIVE(104),
    /**
     * 您的流量已经用完，请购买流量。
     */
    ERROR_NONE_FLOW(105),
    /**
     * 您的帐号或密码错误。
     */
    ERROR_ACCOUNT_PWD(106),
    /**
     * 路由盒操作失败，请检查。
     */
    ERROR_OTHER(107),
    /**
     * 未知错误，请查看日志。
     */
    ERROR_UNKNOWN(108),
    /**
     * 您的帐户没有可用的域名。
     */
    ERROR_NONE_DOMAIN(109),
    /**
     * 您的账号已被停用，暂时无法使用隧道服务。
     */
    ERROR_ACCOUNT_FORBID(110);

    /**
     * Holds the numeric code given to each constant. This is the number that valueOf(int) matches
     * on and that getValue returns.
     */
    private int value;

    AuthorizedStatus(int value) {
        this.value = value;
    }

    /**
     * The codes run without gaps from 100 to 110. Any value below 100 or above 110, including 0 or
     * a negative number, falls through every case and returns null, so callers must check for null
     * before using the result. For example, 105 gives ERROR_NONE_FLOW.
     */
    public static AuthorizedStatus valueOf(int code) {
        AuthorizedStatus status = null;
        switch (code) {
            case 100:
                status = ERROR_CONNECT_FAILED;
                break;
            case 101:
                status = ERROR_NO_REAL_NAME;
                break;
            case 102:
                status = ERROR_EXPIRE;
                break;
            case 103:
                status = ERROR_LOCKED;
                break;
            case 104:
                status = ERROR_NOT_ACTIVE;
                break;
            case 105:
                status = ERROR_NONE_FLOW;
                break;
            case 106:
                status = ERROR_ACCOUNT_PWD;
                break;
            case 107:
                status = ERROR_OTHER;
                break;
            case 108:
                status = ERROR_UNKNOWN;
                break;
            case 109:
                status = ERROR_NONE_DOMAIN;
                break;
            case 110:
                status = ERROR_ACCOUNT_FORBID;
                break;
        }

        return status;
    }

    public int getValue() {
        return value;
    }

}

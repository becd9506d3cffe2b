/*
 * Holds the five login progress states, 0 to 4, as int constants.
 */
package com.brivatia.peanuthull.tunnel.enums;

public interface LoginStatus {

    // 0:未登陆，1：登录中，2：已登陆，3：正在加载用户信息，4：正在加载域名信息
    int NOT_LOGINED = 0;
    int LOGINING = 1;
    int LOGINED = 2;
    int LOAD_USER_INFO = 3;
    int LOAD_DOMAIN_INFO = 4;
}

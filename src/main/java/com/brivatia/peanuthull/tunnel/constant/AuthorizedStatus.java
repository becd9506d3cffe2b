/*
 * Defines account and connection error codes as distinct single-bit flags, so several can be
 * combined into one int with | and tested with &; for example ERROR_EXPIRE | ERROR_LOCKED gives
 * 0x0C.
 */
package com.brivatia.peanuthull.tunnel.constant;

public interface AuthorizedStatus {
    int ERROR_CONNECT_FAILED = 0X00000001; //无法连接至花生壳管家
    int ERROR_NO_REAL_NAME = 0X00000002; // 未实名认证
    int ERROR_EXPIRE = 0X00000004; //花生壳账号服务到期
    int ERROR_LOCKED = 0X00000008; // 花生壳账号锁定
    int ERROR_NOT_ACTIVE = 0X00000010; // 花生壳账号未激活
    int ERROR_NONE_FLOW = 0X00000020; // 花生壳账号流量用完
    int ERROR_ACCOUNT_PWD = 0X00000040; // 花生壳账号密码被更改
    int ERROR_RETRY_CONN = 0X00000080; //无法连接至花生壳管家
    int ERROR_NONE_DOMAIN = 0X00000100; //可用域名用完
    int ERROR_ACCOUNT_FORBID = 0X00000200; //账号被封禁
    int ERROR_DOMAIN_LOCK = 0X00000400;//域名被禁用
    int ERROR_NONE_NETWORK = 0X00000800;//无网络连接
}

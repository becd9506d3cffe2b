/*
 * Lists the message codes that ForwardServiceCallback uses as Message.what values, grouped by
 * range: 100 to 103 for login, 110 to 117 for notifications, 120 to 124 for events, and 150 for
 * add-mapping results. Every value must differ from the others, because they are case labels in
 * one switch.
 */
package com.brivatia.peanuthull.tunnel.enums;

public interface ForwardServiceNotification {

    int MSG_NOTIFY_LOGIN_SUCCESS = 100;
    int MSG_NOTIFY_LOGIN_RETRY = 101;
    int MSG_NOTIFY_LOGIN_ERROR = 102;
    int MSG_NOTIFY_CONNECT_COUNTDOWN = 103;

    // DDNS 离线
    int MSG_NOTIFY_DDNS_OFFLINE = 110;
    // 服务器公网IP地址改变
    int MSG_NOTIFY_PUBLICIP_CHANGE = 111;
    // 独立诊断
    int MSG_NOTIFY_DIAGNOSE = 112;
    // 转发账号改变
    int MSG_NOTIFY_FWACCOUNT_CHANGE = 113;

    int MSG_NOTIFY_FWSTATUS_CHANGE = 114;

    int MSG_NOTIFY_DDNS_EXPIRE = 115;

    // 转发服务核心被杀，与服务断开连接
    int MSG_NOTIFY_DISCONNECT = 116;
    // 独立诊断完毕
    int MSG_NOTIFY_DIAGNOSE_END = 117;

    // 部署映射
    int EVENT_NOTIFY_DEPLOY_MAPPINGS = 120;
    // 启动orayslclient
    int EVENT_NOTIFY_START_ORAYSL = 121;
    // 添加映射结果
    int EVENT_NOTIFY_ADD_MAPPING = 122;
    // 删除映射结果
    int EVENT_NOTIFY_REMOVE_MAPPING = 123;
    // 重启服务
    int EVENT_NOTIFY_SERVICE_UNLOGGED = 124;

    // 添加映射
    int MSG_NOTIFY_ADD_MAPINFO = 150;
}

/*
 * Asks the receiver to refresh domain, forwarding, account or client-name data.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface ServiceStatusChangeCallBack {
    /**
     * 刷新域名
     */
    void refreshDomainInfo();

    /**
     * 刷新转发列表
     */
    void refreshForwardInfo();

    /**
     * 刷新账号信息
     */
    void refreshAccountInfo();

    /**
     * 刷新客户端名称
     */
    void refreshRelName();
}

/*
 * Receives the install and cancel choices of a download prompt, each with a type code.
 */
package com.brivatia.peanuthull.tunnel.listeners;

/**
 * 下载框点击时执行事件接口类
 */
public interface DownloadManagerListener {
    void onInstall(int type);

    void onCancel(int type);
}

package com.brivatia.peanuthull.tunnel.throwable;

/**
 * <p>
 * 连接服务器失败 弹出Dialog提示用户
 * </p>
 */

public class ConnectFailAlertDialog extends Exception {
}

/*
 * Reports login progress: attempt, success, error, reconnect countdown and mapping deployment
 * status.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface LoginCallback {
    void onTryLogin();

    void onLoginSucceed();

    void onLoginError(int reasonId, String message);

    void onConnectCountDown(int countdown);

    void onDeployMapping(int status);
}

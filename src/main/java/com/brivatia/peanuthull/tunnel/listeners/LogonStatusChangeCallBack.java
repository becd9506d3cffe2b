/*
 * Receives login progress, offline errors with a restart flag, and logout reasons.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface LogonStatusChangeCallBack {
    void loginComplete();

    void logging();

    void retryLogin();

    void offline(int errorCode, boolean needRestart);

    void logout(int reason);
}

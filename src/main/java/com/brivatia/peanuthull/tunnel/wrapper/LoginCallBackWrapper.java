/*
 * Gives every LoginCallback method an empty body, so subclasses override only the login events
 * they handle.
 */
package com.brivatia.peanuthull.tunnel.wrapper;

import com.brivatia.peanuthull.tunnel.listeners.LoginCallback;

public abstract class LoginCallBackWrapper implements LoginCallback {
    @Override
    public void onLoginSucceed() {

    }

    @Override
    public void onTryLogin() {

    }

    @Override
    public void onConnectCountDown(int times) {

    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {

    }

    @Override
    public void onDeployMapping(int status) {

    }
}

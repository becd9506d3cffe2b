/*
 * Single-method listener that receives the integer result of a service restart.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface OnRestartServiceCallback {

    void onRestartService(int nResult);
}

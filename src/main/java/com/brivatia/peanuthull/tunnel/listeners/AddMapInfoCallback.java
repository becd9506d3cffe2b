/*
 * Receives the error code and id once adding a mapping finishes.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface AddMapInfoCallback {
    void onCompleted(int errCode, String id);
}

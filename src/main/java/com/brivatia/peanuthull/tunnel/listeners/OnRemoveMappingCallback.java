/*
 * Single-method listener that is given an error id when removing a mapping completes.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface OnRemoveMappingCallback {

    void onRemoveMappingCompleted(int errorId);

}

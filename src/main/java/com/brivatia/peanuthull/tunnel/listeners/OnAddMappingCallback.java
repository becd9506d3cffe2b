/*
 * Single-method listener that is given an error id when adding a mapping completes.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface OnAddMappingCallback {

    void onAddMappingCompleted(int errorId);

}

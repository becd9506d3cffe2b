/*
 * Single callback asking the receiver to reload its mapping list.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface MappingStatusChangeCallBack {
    void doRefreshMappings();
}

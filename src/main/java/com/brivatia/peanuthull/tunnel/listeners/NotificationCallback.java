/*
 * Receives offline, expiry, forwarding, public address and disconnect events from the service.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface NotificationCallback {
	void onOffline();

	void onExpired();

	void onForwardAccountChanged(int flag);

	void onForwardStatusChanged(int id, boolean enable);

	void onPublicIPChanged(String address);

	void onDisconnect(String errorCode);
}

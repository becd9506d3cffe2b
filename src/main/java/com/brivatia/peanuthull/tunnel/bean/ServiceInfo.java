/*
 * Plain mutable holder for one service entry: its id, its type, the server host, the server port,
 * a UDP port, an int flag and a feature string. Each field has a getter and a void setter, so,
 * unlike the RequestBean setters, these calls cannot be chained. toString prints every field.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class ServiceInfo {
	private int serviceid;
	private int serviceType;
	private String serverhost;
	private int serverport;
	private int isicpbei;
	private String feature;
	private int serverudpport;

	public int getServiceid() {
		return serviceid;
	}

	public void setServiceid(int serviceid) {
		this.serviceid = serviceid;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getServerhost() {
		return serverhost;
	}

	public void setServerhost(String serverhost) {
		this.serverhost = serverhost;
	}

	public int getServerport() {
		return serverport;
	}

	public void setServerport(int serverport) {
		this.serverport = serverport;
	}

	public int getIsicpbei() {
		return isicpbei;
	}

	public void setIsicpbei(int isicpbei) {
		this.isicpbei = isicpbei;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public int getServerudpport() {
		return serverudpport;
	}

	public void setServerudpport(int serverudpport) {
		this.serverudpport = serverudpport;
	}

	@Override
	public String toString() {
		// The two String fields are wrapped in single quotes to set them apart from the numeric
		// ones. A null String prints as null inside those quotes.
		return "ServiceInfo{" +
				"serviceid=" + serviceid +
				", serviceType=" + serviceType +
				", serverhost='" + serverhost + '\'' +
				", serverport=" + serverport +
				", isicpbei=" + isicpbei +
				", feature='" + feature + '\'' +
				", serverudpport=" + serverudpport +
				'}';
	}
}

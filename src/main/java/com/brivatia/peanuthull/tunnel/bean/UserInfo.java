/*
 * Plain mutable holder for one account's data: account, id, password, auth string, expiry text,
 * public IP, timestamp, status, service counts and several boolean flags. Each field has a getter
 * and a void setter, and toString prints every field in declaration order.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class UserInfo {
	private String account;
	private int userId;
	private String password;
	/**
	 * Because the field is named isForward, its accessors come out as isForward() and setForward()
	 * rather than getIsForward().
	 */
	private boolean isForward;
	private int typeId;
	/**
	 * Expiry is kept as text, not as a number like timestamp, so any parsing is left to the
	 * caller.
	 */
	private String expiretime;
	private String publish_ip;
	private long timestamp;
	private boolean isagent;
	private int maxservices;
	private int status;
	/**
	 * usedservices and maxservices are independent ints; nothing here keeps usedservices at or
	 * below maxservices.
	 */
	private int usedservices;
	private String auth;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isForward() {
		return isForward;
	}

	public void setForward(boolean forward) {
		// The parameter is named forward, so the bare isForward on the left resolves to the field.
		// A parameter named isForward would shadow the field and turn this line into a
		// self-assignment.
		isForward = forward;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

	public String getPublish_ip() {
		return publish_ip;
	}

	public void setPublish_ip(String publish_ip) {
		this.publish_ip = publish_ip;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isIsagent() {
		return isagent;
	}

	public void setIsagent(boolean isagent) {
		this.isagent = isagent;
	}

	public int getMaxservices() {
		return maxservices;
	}

	public void setMaxservices(int maxservices) {
		this.maxservices = maxservices;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUsedservices() {
		return usedservices;
	}

	public void setUsedservices(int usedservices) {
		this.usedservices = usedservices;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	@Override
	public String toString() {
		// Prints String fields in single quotes and numbers and booleans bare, so a null account
		// shows as account='null'.
		return "UserInfo{" +
				"account='" + account + '\'' +
				", userId=" + userId +
				", password='" + password + '\'' +
				", isForward=" + isForward +
				", typeId=" + typeId +
				", expiretime='" + expiretime + '\'' +
				", publish_ip='" + publish_ip + '\'' +
				", timestamp=" + timestamp +
				", isagent=" + isagent +
				", maxservices=" + maxservices +
				", status=" + status +
				", usedservices=" + usedservices +
				", auth='" + auth + '\'' +
				'}';
	}
}

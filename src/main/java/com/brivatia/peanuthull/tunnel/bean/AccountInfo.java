/*
 * Holds one account's details: login, host and port, expiry, public and server IPs, type flags and
 * the service id and name, each with a getter and a setter. Two values are derived rather than
 * stored. getLevelType turns the raw userType code into a UserLevelType, and isForward tests one
 * bit of accountUserType. toString prints every field.
 */
package com.brivatia.peanuthull.tunnel.bean;

import com.brivatia.peanuthull.tunnel.enums.AccountUserType;
import com.brivatia.peanuthull.tunnel.enums.UserLevelType;

public class AccountInfo {
    private int userType;

    /**
     * Computed on each call from userType; the mapping, and what happens to an unknown code, is
     * decided by UserLevelType.valueOf(int).
     */
    public UserLevelType getLevelType() {
        return UserLevelType.valueOf(userType);
    }

    /**
     * Read as a bit set: isForward tests only the bit for AccountUserType.TYPE_FORWARD, so other
     * bits may be set as well.
     */
    private int accountUserType;
    private int port;
    private int tableType;
    //账号信息
    private String id;
    private String account;
    private String password;
    private String enterpriseName;
    private String host;
    /**
     * Kept as the raw string; nothing here parses or compares it.
     */
    private String proExpireDate;
    private String publicIP;
    private String serverIP;
    private String typeName;

    /**
     * Accessors follow bean naming for boolean fields: isFullPort()/setFullPort and
     * isDynamic()/setDynamic.
     */
    private boolean isFullPort;
    private boolean isDynamic;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getAccountUserType() {
        return accountUserType;
    }

    public void setAccountUserType(int accountUserType) {
        this.accountUserType = accountUserType;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTableType() {
        return tableType;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getProExpireDate() {
        return proExpireDate;
    }

    public void setProExpireDate(String proExpireDate) {
        this.proExpireDate = proExpireDate;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isFullPort() {
        return isFullPort;
    }

    public void setFullPort(boolean fullPort) {
        isFullPort = fullPort;
    }

    public boolean isDynamic() {
        return isDynamic;
    }

    public void setDynamic(boolean dynamic) {
        isDynamic = dynamic;
    }

    /**
     * Example with a flag value of 2: accountUserType 3 (binary 11) gives 3 & 2 = 2, so true; 1
     * gives 0, so false.
     */
    public boolean isForward() {
        return (accountUserType & AccountUserType.TYPE_FORWARD.getValue()) != 0;
    }


    /**
     * 服务ID
     */
    private int serviceId;
    /**
     * 服务ID说明
     */
    private String serviceName;

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public String toString() {
        // Prints every field, the password included, and serviceName without the quotes that the
        // other strings get.
        return "AccountInfo{" +
                "userType=" + userType +
                ", accountUserType=" + accountUserType +
                ", port=" + port +
                ", tableType=" + tableType +
                ", id='" + id + '\'' +
                ", account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", enterpriseName='" + enterpriseName + '\'' +
                ", host='" + host + '\'' +
                ", proExpireDate='" + proExpireDate + '\'' +
                ", publicIP='" + publicIP + '\'' +
                ", serverIP='" + serverIP + '\'' +
                ", typeName='" + typeName + '\'' +
                ", isFullPort=" + isFullPort +
                ", isDynamic=" + isDynamic +
                ", serviceId=" + serviceId +
                ", serviceName=" + serviceName +
                '}';
    }


}

/*
 * Mutable holder for one domain record: its root and full names, each in plain and CN form, plus
 * the owner, account, registration date, a status code and three flags. toString prints every
 * field. The fields have package access, so classes in this package can read and write them
 * without the accessors.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class DdnsDomainInfo {
    String rootName;
    String rootNameCN;
    String domainName;
    String domainNameCN;
    String ownerName;
    String account;
    /**
     * Stored as given; no date parsing happens here.
     */
    String regDate;
    /**
     * Raw code; this class gives it no meaning.
     */
    int statusCode;
    /**
     * Set through setCnRoot, setFree and setRoot, whose names drop the "is" prefix while the
     * getters keep it.
     */
    boolean isCnRoot;
    boolean isFree;
    boolean isRoot;

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public String getRootNameCN() {
        return rootNameCN;
    }

    public void setRootNameCN(String rootNameCN) {
        this.rootNameCN = rootNameCN;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainNameCN() {
        return domainNameCN;
    }

    public void setDomainNameCN(String domainNameCN) {
        this.domainNameCN = domainNameCN;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isCnRoot() {
        return isCnRoot;
    }

    public void setCnRoot(boolean cnRoot) {
        isCnRoot = cnRoot;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }

    @Override
    public String toString() {
        return "DdnsDomainInfo{" +
                "rootName='" + rootName + '\'' +
                ", rootNameCN='" + rootNameCN + '\'' +
                ", domainName='" + domainName + '\'' +
                ", domainNameCN='" + domainNameCN + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", account='" + account + '\'' +
                ", regDate='" + regDate + '\'' +
                ", statusCode=" + statusCode +
                ", isCnRoot=" + isCnRoot +
                ", isFree=" + isFree +
                ", isRoot=" + isRoot +
                '}';
    }
}

/*
 * Holds one domain record as plain fields, each with a getter and a setter, plus a toString that
 * prints every field. Nothing here validates or links the values: a setter stores what it is
 * given, and a field never set keeps the Java default of 0, false or null. The root-prefixed
 * fields form a second set of name, code and status values carried beside the domain's own, with
 * no check that the two sets agree.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class DomainInfo
{
    /**
     * Int ids are never range-checked, so 0 cannot be told apart from an id that was never set.
     */
    private int domainId;
    private String domainName;
    /**
     * Kept as a string separate from domainName; neither setter derives or updates the other.
     */
    private String punyCode;
    /**
     * Status values are raw ints, and no meaning is attached to any number here.
     */
    private int statusCode;
    private String account;
    private int userid;
    private int rootid;
    private String rootName;
    private String rootPunyCode;
    private int rootStatusCode;
    private int rootUseType;
    private int ownerId;
    /**
     * Each boolean flag below is named isX, and its accessors are isX() and setX(); for example,
     * setValid(true) writes isValid, which isValid() then returns.
     */
    private boolean isValid;
    private boolean isLock;
    private boolean isGrant;
    private boolean isPh;
    private boolean isFree;
    private boolean isSpec;
    private boolean isSSL;
    private int certStatus;
    /**
     * Stored as the given text and never parsed, so its format is whatever the caller supplies.
     */
    private String certExpireTime;
    private boolean isCA;

    public int getDomainId()
    {
        return domainId;
    }

    public void setDomainId(int domainId)
    {
        this.domainId = domainId;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public String getPunyCode()
    {
        return punyCode;
    }

    public void setPunyCode(String punyCode)
    {
        this.punyCode = punyCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public int getUserid()
    {
        return userid;
    }

    public void setUserid(int userid)
    {
        this.userid = userid;
    }

    public int getRootid()
    {
        return rootid;
    }

    public void setRootid(int rootid)
    {
        this.rootid = rootid;
    }

    public String getRootName()
    {
        return rootName;
    }

    public void setRootName(String rootName)
    {
        this.rootName = rootName;
    }

    public String getRootPunyCode()
    {
        return rootPunyCode;
    }

    public void setRootPunyCode(String rootPunyCode)
    {
        this.rootPunyCode = rootPunyCode;
    }

    public int getRootStatusCode()
    {
        return rootStatusCode;
    }

    public void setRootStatusCode(int rootStatusCode)
    {
        this.rootStatusCode = rootStatusCode;
    }

    public int getRootUseType()
    {
        return rootUseType;
    }

    public void setRootUseType(int rootUseType)
    {
        this.rootUseType = rootUseType;
    }

    public int getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(int ownerId)
    {
        this.ownerId = ownerId;
    }

    public boolean isValid()
    {
        return isValid;
    }

    /**
     * The parameter is named valid, not isValid, so the plain assignment needs no this. prefix;
     * the other boolean setters follow the same pattern.
     */
    public void setValid(boolean valid)
    {
        isValid = valid;
    }

    public boolean isLock()
    {
        return isLock;
    }

    public void setLock(boolean lock)
    {
        isLock = lock;
    }

    public boolean isGrant()
    {
        return isGrant;
    }

    public void setGrant(boolean grant)
    {
        isGrant = grant;
    }

    public boolean isPh()
    {
        return isPh;
    }

    public void setPh(boolean ph)
    {
        isPh = ph;
    }

    public boolean isFree()
    {
        return isFree;
    }

    public void setFree(boolean free)
    {
        isFree = free;
    }

    public boolean isSpec()
    {
        return isSpec;
    }

    public void setSpec(boolean spec)
    {
        isSpec = spec;
    }

    public boolean isSSL()
    {
        return isSSL;
    }

    public void setSSL(boolean SSL)
    {
        isSSL = SSL;
    }

    public int getCertStatus()
    {
        return certStatus;
    }

    public void setCertStatus(int certStatus)
    {
        this.certStatus = certStatus;
    }

    public String getCertExpireTime()
    {
        return certExpireTime;
    }

    public void setCertExpireTime(String certExpireTime)
    {
        this.certExpireTime = certExpireTime;
    }

    public boolean isCA()
    {
        return isCA;
    }

    public void setCA(boolean CA)
    {
        isCA = CA;
    }

    /**
     * Fields appear in declaration order, with strings in single quotes and numbers and booleans
     * bare. For example, a new DomainInfo with only setDomainId(7) called prints
     * DomainInfo{domainId=7, domainName='null', punyCode='null', statusCode=0, ...}, because
     * concatenating a null String yields the text null.
     */
    @Override
    public String toString()
    {
        return "DomainInfo{" +
                "domainId=" + domainId +
                ", domainName='" + domainName + '\'' +
                ", punyCode='" + punyCode + '\'' +
                ", statusCode=" + statusCode +
                ", account='" + account + '\'' +
                ", userid=" + userid +
                ", rootid=" + rootid +
                ", rootName='" + rootName + '\'' +
                ", rootPunyCode='" + rootPunyCode + '\'' +
                ", rootStatusCode=" + rootStatusCode +
                ", rootUseType=" + rootUseType +
                ", ownerId=" + ownerId +
                ", isValid=" + isValid +
                ", isLock=" + isLock +
                ", isGrant=" + isGrant +
                ", isPh=" + isPh +
                ", isFree=" + isFree +
                ", isSpec=" + isSpec +
                ", isSSL=" + isSSL +
                ", certStatus=" + certStatus +
                ", certExpireTime='" + certExpireTime + '\'' +
                ", isCA=" + isCA +
                '}';
    }
}

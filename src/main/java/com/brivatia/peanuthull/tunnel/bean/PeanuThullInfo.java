/*
 * Holds one account-level record: identity fields, service and dedicated-service ids, expiry
 * strings, several flags and per-protocol int counts, each with a getter and a setter, plus a
 * toString of every field. Setters store their argument unchanged, and nothing here validates
 * ranges, parses dates or keeps related fields in step. Fields never set keep 0, false or null.
 * The accessor pairs are not in field order, but toString follows field order.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class PeanuThullInfo
{
    private int userid;
    private String account;
    private String nick;
    private int statusCode;
    private int typeId;
    /**
     * A plain int with no unit or range enforced.
     */
    private int ttl;
    private String phServer;
    private int parentid;
    /**
     * serviceid and sysserviceid are independent, so setting one leaves the other unchanged; the
     * accessors for sysserviceid sit near the end of the class.
     */
    private int serviceid;
    private int sysserviceid;
    private int classid;
    /**
     * expiredate and expiretime are separate strings; neither is derived from the other, and
     * neither is parsed.
     */
    private String expiredate;
    private String expiretime;
    /**
     * The dedicate fields form a second set of server, service and expiry values alongside the
     * ones above, and no code here links them to or checks them against serviceid or expiredate.
     * The extra spaces in these declarations have no effect.
     */
    private int  dedicateserverid;
    private int  dedicateserviceid;
    private int  dedicatesysserviceid;
    private String  dedicateexpiredate;
    /**
     * The boolean flags are camel-cased isX fields with isX() and setX() accessors;
     * setAutoRenew(true), for example, writes isAutoRenew.
     */
    private boolean isAutoRenew;
    private String  natupdatetime;
    /**
     * This flag is not derived from the dedicate id fields, so it can be false while
     * dedicateserverid is nonzero.
     */
    private boolean isDedicateUser;
    private boolean isForward;
    private boolean isAgent;
    /**
     * ForwardInfo has a flag of the same name, but the two objects do not share or sync it.
     */
    private boolean isWuYou;
    private String servicename;
    /**
     * expiredays is stored on its own and is not computed here from expiredate or expiretime.
     */
    private int expiredays;
    /**
     * The protocol values are ints, not booleans; the meaning of 0 or any other number is decided
     * by the code that fills them.
     */
    private int udp;
    private int tcp;
    private int socks5;
    private int socks5auth;
    private int httpauth;
    private boolean isPublicnet;

    public int getUserid()
    {
        return userid;
    }

    public void setUserid(int userid)
    {
        this.userid = userid;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getNick()
    {
        return nick;
    }

    public void setNick(String nick)
    {
        this.nick = nick;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public int getTtl()
    {
        return ttl;
    }

    public void setTtl(int ttl)
    {
        this.ttl = ttl;
    }

    public String getPhServer()
    {
        return phServer;
    }

    public void setPhServer(String phServer)
    {
        this.phServer = phServer;
    }

    public int getParentid()
    {
        return parentid;
    }

    public void setParentid(int parentid)
    {
        this.parentid = parentid;
    }

    public int getServiceid()
    {
        return serviceid;
    }

    public void setServiceid(int serviceid)
    {
        this.serviceid = serviceid;
    }

    public int getClassid()
    {
        return classid;
    }

    public void setClassid(int classid)
    {
        this.classid = classid;
    }

    public String getExpiredate()
    {
        return expiredate;
    }

    public void setExpiredate(String expiredate)
    {
        this.expiredate = expiredate;
    }

    public int getDedicateserverid()
    {
        return dedicateserverid;
    }

    public void setDedicateserverid(int dedicateserverid)
    {
        this.dedicateserverid = dedicateserverid;
    }

    public int getDedicateserviceid()
    {
        return dedicateserviceid;
    }

    public void setDedicateserviceid(int dedicateserviceid)
    {
        this.dedicateserviceid = dedicateserviceid;
    }

    public int getDedicatesysserviceid()
    {
        return dedicatesysserviceid;
    }

    public void setDedicatesysserviceid(int dedicatesysserviceid)
    {
        this.dedicatesysserviceid = dedicatesysserviceid;
    }

    public String getDedicateexpiredate()
    {
        return dedicateexpiredate;
    }

    public void setDedicateexpiredate(String dedicateexpiredate)
    {
        this.dedicateexpiredate = dedicateexpiredate;
    }

    public boolean isAutoRenew()
    {
        return isAutoRenew;
    }

    public void setAutoRenew(boolean autoRenew)
    {
        isAutoRenew = autoRenew;
    }

    public String getNatupdatetime()
    {
        return natupdatetime;
    }

    public void setNatupdatetime(String natupdatetime)
    {
        this.natupdatetime = natupdatetime;
    }

    public boolean isDedicateUser()
    {
        return isDedicateUser;
    }

    public void setDedicateUser(boolean dedicateUser)
    {
        isDedicateUser = dedicateUser;
    }

    public boolean isForward()
    {
        return isForward;
    }

    public void setForward(boolean forward)
    {
        isForward = forward;
    }

    public boolean isAgent()
    {
        return isAgent;
    }

    public void setAgent(boolean agent)
    {
        isAgent = agent;
    }

    public boolean isWuYou()
    {
        return isWuYou;
    }

    public void setWuYou(boolean wuYou)
    {
        isWuYou = wuYou;
    }

    public String getServicename()
    {
        return servicename;
    }

    public void setServicename(String servicename)
    {
        this.servicename = servicename;
    }

    public int getExpiredays()
    {
        return expiredays;
    }

    public void setExpiredays(int expiredays)
    {
        this.expiredays = expiredays;
    }

    public int getUdp()
    {
        return udp;
    }

    public void setUdp(int udp)
    {
        this.udp = udp;
    }

    public int getTcp()
    {
        return tcp;
    }

    public void setTcp(int tcp)
    {
        this.tcp = tcp;
    }

    public int getSocks5()
    {
        return socks5;
    }

    public void setSocks5(int socks5)
    {
        this.socks5 = socks5;
    }

    public int getSocks5auth()
    {
        return socks5auth;
    }

    public void setSocks5auth(int socks5auth)
    {
        this.socks5auth = socks5auth;
    }

    public int getHttpauth()
    {
        return httpauth;
    }

    public void setHttpauth(int httpauth)
    {
        this.httpauth = httpauth;
    }

    public int getSysserviceid()
    {
        return sysserviceid;
    }

    public void setSysserviceid(int sysserviceid)
    {
        this.sysserviceid = sysserviceid;
    }

    public boolean isPublicnet()
    {
        return isPublicnet;
    }

    public void setPublicnet(boolean publicnet)
    {
        isPublicnet = publicnet;
    }

    /**
     * The blank line before the return has no effect; the getter returns the stored string, or
     * null if it was never set.
     */
    public String getExpiretime()
    {

        return expiretime;
    }

    public void setExpiretime(String expiretime)
    {
        this.expiretime = expiretime;
    }

    /**
     * Strings are single-quoted while ints and booleans are bare, so an unset nick prints
     * nick='null' and an unset ttl prints ttl=0. The output follows field order, which puts
     * sysserviceid right after serviceid and expiretime right after expiredate, even though their
     * accessors come last in the class.
     */
    @Override
    public String toString()
    {
        return "PeanuThullInfo{" +
                "userid=" + userid +
                ", account='" + account + '\'' +
                ", nick='" + nick + '\'' +
                ", statusCode=" + statusCode +
                ", typeId=" + typeId +
                ", ttl=" + ttl +
                ", phServer='" + phServer + '\'' +
                ", parentid=" + parentid +
                ", serviceid=" + serviceid +
                ", sysserviceid=" + sysserviceid +
                ", classid=" + classid +
                ", expiredate='" + expiredate + '\'' +
                ", expiretime='" + expiretime + '\'' +
                ", dedicateserverid=" + dedicateserverid +
                ", dedicateserviceid=" + dedicateserviceid +
                ", dedicatesysserviceid=" + dedicatesysserviceid +
                ", dedicateexpiredate='" + dedicateexpiredate + '\'' +
                ", isAutoRenew=" + isAutoRenew +
                ", natupdatetime='" + natupdatetime + '\'' +
                ", isDedicateUser=" + isDedicateUser +
                ", isForward=" + isForward +
                ", isAgent=" + isAgent +
                ", isWuYou=" + isWuYou +
                ", servicename='" + servicename + '\'' +
                ", expiredays=" + expiredays +
                ", udp=" + udp +
                ", tcp=" + tcp +
                ", socks5=" + socks5 +
                ", socks5auth=" + socks5auth +
                ", httpauth=" + httpauth +
                ", isPublicnet=" + isPublicnet +
                '}';
    }
}

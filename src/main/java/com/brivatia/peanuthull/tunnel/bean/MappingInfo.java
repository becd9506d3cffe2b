/*
 * Holds one mapping record: a domain and port, the service host and port it points at, speed and
 * bandwidth figures, flags, auth values and a nested ServiceInfo, each with a getter and a setter,
 * plus a toString of all fields. Setters store values unchanged, with no range, format or
 * consistency checks, so a port of 0 or 70000 is kept as is. Fields never set stay 0, false or
 * null, and serviceInfo stays null until setServiceInfo is called.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class MappingInfo
{

    private int userid;
    private String domain;
    private String punycode;
    /**
     * port and serviceport are separate fields, and neither setter updates the other.
     */
    private int port;
    private String servicehost;
    private int serviceport;
    private String updatetime;
    private String createtime;
    private int type;
    private boolean isshow;
    /**
     * The flags are plain booleans with no link between them, so isshow and isforbid can both be
     * true at once.
     */
    private boolean isforbid;
    private int orderid;
    private int logoid;
    private int speedup;
    private int speeddown;
    /**
     * The ids here are ints except serviceid and tplid, which are strings. serviceid is a String
     * here but an int in ForwardInfo and PeanuThullInfo, so values moved between those classes
     * need conversion.
     */
    private int serverid;
    private String memo;
    private String tplid;
    /**
     * The bandwidth figures are independent fields; bandwidth is not computed from basebandwidth
     * and extrabandwidth, and setting one leaves the others unchanged.
     */
    private int basespeed;
    private int bandwidth;
    private int basebandwidth;
    private int extrabandwidth;
    private int fwtype;
    /**
     * The boolean fields in this block already start with is in lower case, so their accessors
     * read isIsudp() and setIsudp(), and the bean property name is isudp, not udp.
     */
    private boolean isudp;
    private boolean isauth;
    private String authuser;
    private String authpassword;
    private String serviceid;
    /**
     * action is free text, and nothing here restricts it to a fixed set of values.
     */
    private String action;
    private boolean isencrypt;


    /**
     * Unlike the lower-case flags above, this flag is camel-cased, so its accessors are
     * isHttpsExpired() and setHttpsExpired().
     */
    private boolean isHttpsExpired;

    /**
     * setServiceInfo keeps the given reference rather than a copy, so later changes to that object
     * are visible through getServiceInfo.
     */
    private ServiceInfo serviceInfo;


    public boolean isHttpsExpired()
    {
        return isHttpsExpired;
    }

    public void setHttpsExpired(boolean httpsExpired)
    {
        isHttpsExpired = httpsExpired;
    }

    public int getUserid()
    {
        return userid;
    }

    public void setUserid(int userid)
    {
        this.userid = userid;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getPunycode()
    {
        return punycode;
    }

    public void setPunycode(String punycode)
    {
        this.punycode = punycode;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getServicehost()
    {
        return servicehost;
    }

    public void setServicehost(String servicehost)
    {
        this.servicehost = servicehost;
    }

    public int getServiceport()
    {
        return serviceport;
    }

    public void setServiceport(int serviceport)
    {
        this.serviceport = serviceport;
    }

    public String getUpdatetime()
    {
        return updatetime;
    }

    public void setUpdatetime(String updatetime)
    {
        this.updatetime = updatetime;
    }

    public String getCreatetime()
    {
        return createtime;
    }

    public void setCreatetime(String createtime)
    {
        this.createtime = createtime;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean isIsshow()
    {
        return isshow;
    }

    public void setIsshow(boolean isshow)
    {
        this.isshow = isshow;
    }

    public boolean isIsforbid()
    {
        return isforbid;
    }

    public void setIsforbid(boolean isforbid)
    {
        this.isforbid = isforbid;
    }

    public int getOrderid()
    {
        return orderid;
    }

    public void setOrderid(int orderid)
    {
        this.orderid = orderid;
    }

    public int getLogoid()
    {
        return logoid;
    }

    public void setLogoid(int logoid)
    {
        this.logoid = logoid;
    }

    public int getSpeedup()
    {
        return speedup;
    }

    public void setSpeedup(int speedup)
    {
        this.speedup = speedup;
    }

    public int getSpeeddown()
    {
        return speeddown;
    }

    public void setSpeeddown(int speeddown)
    {
        this.speeddown = speeddown;
    }

    public int getServerid()
    {
        return serverid;
    }

    public void setServerid(int serverid)
    {
        this.serverid = serverid;
    }

    public String getMemo()
    {
        return memo;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }

    public String getTplid()
    {
        return tplid;
    }

    public void setTplid(String tplid)
    {
        this.tplid = tplid;
    }

    public int getBasespeed()
    {
        return basespeed;
    }

    public void setBasespeed(int basespeed)
    {
        this.basespeed = basespeed;
    }

    public int getBandwidth()
    {
        return bandwidth;
    }

    public void setBandwidth(int bandwidth)
    {
        this.bandwidth = bandwidth;
    }

    public int getBasebandwidth()
    {
        return basebandwidth;
    }

    public void setBasebandwidth(int basebandwidth)
    {
        this.basebandwidth = basebandwidth;
    }

    public int getExtrabandwidth()
    {
        return extrabandwidth;
    }

    public void setExtrabandwidth(int extrabandwidth)
    {
        this.extrabandwidth = extrabandwidth;
    }

    public int getFwtype()
    {
        return fwtype;
    }

    public void setFwtype(int fwtype)
    {
        this.fwtype = fwtype;
    }

    public boolean isIsudp()
    {
        return isudp;
    }

    public void setIsudp(boolean isudp)
    {
        this.isudp = isudp;
    }

    public boolean isIsauth()
    {
        return isauth;
    }

    public void setIsauth(boolean isauth)
    {
        this.isauth = isauth;
    }

    public String getAuthuser()
    {
        return authuser;
    }

    public void setAuthuser(String authuser)
    {
        this.authuser = authuser;
    }

    public String getAuthpassword()
    {
        return authpassword;
    }

    public void setAuthpassword(String authpassword)
    {
        this.authpassword = authpassword;
    }

    public String getServiceid()
    {
        return serviceid;
    }

    public void setServiceid(String serviceid)
    {
        this.serviceid = serviceid;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public boolean isIsencrypt()
    {
        return isencrypt;
    }

    public void setIsencrypt(boolean isencrypt)
    {
        this.isencrypt = isencrypt;
    }

    public ServiceInfo getServiceInfo()
    {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo)
    {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Fields are listed in declaration order, except that isHttpsExpired comes last, after
     * serviceInfo. serviceInfo is printed through its own toString, or as null when unset. Strings
     * appear in single quotes, for example domain='null' before setDomain is called.
     */
    @Override
    public String toString()
    {
        return "MappingInfo{" +

                "userid=" + userid +
                ", domain='" + domain + '\'' +
                ", punycode='" + punycode + '\'' +
                ", port=" + port +
                ", servicehost='" + servicehost + '\'' +
                ", serviceport=" + serviceport +
                ", updatetime='" + updatetime + '\'' +
                ", createtime='" + createtime + '\'' +
                ", type=" + type +
                ", isshow=" + isshow +
                ", isforbid=" + isforbid +
                ", orderid=" + orderid +
                ", logoid=" + logoid +
                ", speedup=" + speedup +
                ", speeddown=" + speeddown +
                ", serverid=" + serverid +
                ", memo='" + memo + '\'' +
                ", tplid='" + tplid + '\'' +
                ", basespeed=" + basespeed +
                ", bandwidth=" + bandwidth +
                ", basebandwidth=" + basebandwidth +
                ", extrabandwidth=" + extrabandwidth +
                ", fwtype=" + fwtype +
                ", isudp=" + isudp +
                ", isauth=" + isauth +
                ", authuser='" + authuser + '\'' +
                ", authpassword='" + authpassword + '\'' +
                ", serviceid='" + serviceid + '\'' +
                ", action='" + action + '\'' +
                ", isencrypt=" + isencrypt +
                ", serviceInfo=" + serviceInfo +
                ", isHttpsExpired=" + isHttpsExpired +
                '}';
    }
}

/*
 * Holds one record of flow, time, status and protocol values as plain fields, each with a getter
 * and a setter, plus a toString that lists them all in declaration order. Setters store their
 * argument unchanged, and nothing cross-checks fields, so usedflow may exceed totalflow or
 * expiredays may disagree with expiredate. Fields never set keep 0, false or null.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class ForwardInfo
{

    private int userid;
    private int type;
    /**
     * The two flow counters are long while the other counts are int, so they can hold values past
     * 2147483647 without overflowing.
     */
    private long totalflow;
    private long usedflow;
    private int serviceid;
    /**
     * Dates and times are kept as strings and are never parsed here, so their format is whatever
     * the setter receives.
     */
    private String expiredate;
    private boolean isEncrypt;
    private int status;
    private int quantity;
    private int bandwidth;
    private String updateTime;
    private String startTime;
    private String createTime;
    private int usage;
    private int expiredays;

    /**
     * The accessors for this flag are isWuYou() and setWuYou(); the setter's parameter is wuYou,
     * so it assigns the field without this.
     */
    private boolean isWuYou;
    
    /**
     * These three fields start with a capital letter, and Java is case-sensitive. So setSocks5(int
     * socks5) can write Socks5 directly, while setUDP and setHTTP need this. because their
     * parameters share the field names exactly.
     */
    private int UDP;
    private int HTTP;
    private int Socks5;



    public int getUserid()
    {
        return userid;
    }

    public void setUserid(int userid)
    {
        this.userid = userid;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getTotalflow()
    {
        return totalflow;
    }

    public void setTotalflow(long totalflow)
    {
        this.totalflow = totalflow;
    }

    public long getUsedflow()
    {
        return usedflow;
    }

    public void setUsedflow(long usedflow)
    {
        this.usedflow = usedflow;
    }

    public int getServiceid()
    {
        return serviceid;
    }

    public void setServiceid(int serviceid)
    {
        this.serviceid = serviceid;
    }

    public String getExpiredate()
    {
        return expiredate;
    }

    public void setExpiredate(String expiredate)
    {
        this.expiredate = expiredate;
    }

    public boolean isEncrypt()
    {
        return isEncrypt;
    }

    public void setEncrypt(boolean encrypt)
    {
        isEncrypt = encrypt;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public int getBandwidth()
    {
        return bandwidth;
    }

    public void setBandwidth(int bandwidth)
    {
        this.bandwidth = bandwidth;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public int getUsage()
    {
        return usage;
    }

    public void setUsage(int usage)
    {
        this.usage = usage;
    }

    public int getExpiredays()
    {
        return expiredays;
    }

    public void setExpiredays(int expiredays)
    {
        this.expiredays = expiredays;
    }

    public boolean isWuYou()
    {
        return isWuYou;
    }

    public void setWuYou(boolean wuYou)
    {
        isWuYou = wuYou;
    }

    public int getUDP()
    {
        return UDP;
    }

    public void setUDP(int UDP)
    {
        this.UDP = UDP;
    }

    public int getHTTP()
    {
        return HTTP;
    }

    public void setHTTP(int HTTP)
    {
        this.HTTP = HTTP;
    }

    public int getSocks5()
    {
        return Socks5;
    }

    public void setSocks5(int socks5)
    {
        Socks5 = socks5;
    }

    /**
     * Numbers print bare and strings print in single quotes, and a null string prints as 'null'.
     * For example, usedflow 1024 with expiredate unset gives ..., usedflow=1024, ...,
     * expiredate='null', ...
     */
    @Override
    public String toString()
    {
        return "ForwardInfo{" +
                "userid=" + userid +
                ", type=" + type +
                ", totalflow=" + totalflow +
                ", usedflow=" + usedflow +
                ", serviceid=" + serviceid +
                ", expiredate='" + expiredate + '\'' +
                ", isEncrypt=" + isEncrypt +
                ", status=" + status +
                ", quantity=" + quantity +
                ", bandwidth=" + bandwidth +
                ", updateTime='" + updateTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", createTime='" + createTime + '\'' +
                ", usage=" + usage +
                ", expiredays=" + expiredays +
                ", isWuYou=" + isWuYou +
                ", UDP=" + UDP +
                ", HTTP=" + HTTP +
                ", Socks5=" + Socks5 +
                '}';
    }
}

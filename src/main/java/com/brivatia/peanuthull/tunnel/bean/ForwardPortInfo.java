/*
 * Describes one forwarding mapping: a LAN service at lanAddress:lanPort and its WAN side at
 * wanAddress:wanPort with a temporary domain. It also holds the bandwidth, a raw status code and a
 * description. Every field is filled by the constructor and can be changed later through its
 * setter.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class ForwardPortInfo {
    /**
     * Raw code; this class gives it no meaning.
     */
    private int statusCode;
    // 带宽
    private int bandwidth;
    // 外网时临时域名绑定的wan端口
    private int wanPort;
    // 内网服务的端口
    private int lanPort;
    // 外网映射 的临时域名
    private String domain;
    // 外网时隧道的连接地址
    private String wanAddress;
    // 内网服务的本地ip地址/域名
    private String lanAddress;
    // 服务描述信息
    private String description;

    /**
     * Arguments are taken by position; wanPort and lanPort are both int, so swapping them still
     * compiles and simply stores reversed ports.
     */
    public ForwardPortInfo(int statusCode, int bandwidth, int wanPort, int lanPort, String domain, String wanAddress, String lanAddress, String description) {
        this.statusCode = statusCode;
        this.bandwidth = bandwidth;
        this.wanPort = wanPort;
        this.lanPort = lanPort;
        this.domain = domain;
        this.wanAddress = wanAddress;
        this.lanAddress = lanAddress;
        this.description = description;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public int getWanPort() {
        return wanPort;
    }

    public void setWanPort(int wanPort) {
        this.wanPort = wanPort;
    }

    public int getLanPort() {
        return lanPort;
    }

    public void setLanPort(int lanPort) {
        this.lanPort = lanPort;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getWanAddress() {
        return wanAddress;
    }

    public void setWanAddress(String wanAddress) {
        this.wanAddress = wanAddress;
    }

    public String getLanAddress() {
        return lanAddress;
    }

    public void setLanAddress(String lanAddress) {
        this.lanAddress = lanAddress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Prints every field except bandwidth.
     */
    @Override
    public String toString() {
        return "ForwardPortInfo{" +
                "statusCode=" + statusCode +
                ", wanPort=" + wanPort +
                ", lanPort=" + lanPort +
                ", domain='" + domain + '\'' +
                ", wanAddress='" + wanAddress + '\'' +
                ", lanAddress='" + lanAddress + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}

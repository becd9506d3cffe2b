/*
 * Plain holder for one advertisement record: three strings written through setters and read
 * through getters, with toString listing all three for logging.
 */
package com.brivatia.peanuthull.tunnel.bean;

/**
 * 启动广告：url is the click target, picUrl the picture chosen for the screen.
 */
public class AdverInfo {
    private String url;
    /**
     * Kept as the raw string given; nothing here parses it as a date or checks it against the
     * clock.
     */
    private String expireData;
    private String picUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExpireData() {
        return expireData;
    }

    public void setExpireData(String expireData) {
        this.expireData = expireData;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public String toString() {
        return "AdverInfo{" +
                "url='" + url + '\'' +
                ", expireData='" + expireData + '\'' +
                ", picUrl='" + picUrl + '\'' +
                '}';
    }
}

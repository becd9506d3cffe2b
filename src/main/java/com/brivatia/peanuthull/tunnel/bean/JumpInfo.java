package com.brivatia.peanuthull.tunnel.bean;

/**
 * 网页跳转参数：login opens the url with the stored account, close asks to close the current page.
 */
public class JumpInfo {
    /**
     * Stored as given; no encoding or checking happens here.
     */
    private String url;
    private boolean isLogin;
    /**
     * Has no getter here; it is written by setClose and read only by toString.
     */
    private boolean isClose;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    @Override
    public String toString() {
        return "JumpInfo{" +
                "url='" + url + '\'' +
                ", isLogin=" + isLogin +
                ", isClose=" + isClose +
                '}';
    }
}

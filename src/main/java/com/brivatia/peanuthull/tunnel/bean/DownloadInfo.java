/*
 * Mutable holder for an upgrade check result: whether an upgrade exists and whether it is forced,
 * plus the download URL, message text and new version string. Nothing here ties the flags to the
 * URL; whoever fills the object sets each field on its own, and toString lists all five for
 * logging.
 */
package com.brivatia.peanuthull.tunnel.bean;

/**
 * 版本升级信息：upgrade is true when the server gave a download url.
 */
public class DownloadInfo {
    /**
     * Both flags default to false until their setters run.
     */
    private boolean isForce;
    private boolean isUpgrade;
    private String downloadUrl;
    private String message;
    private String newVersion;

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public void setUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "isForce=" + isForce +
                ", isUpgrade=" + isUpgrade +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", message='" + message + '\'' +
                ", newVersion='" + newVersion + '\'' +
                '}';
    }
}

/*
 * Holds an image's URL, width, height and content type, all filled through setters; the int sizes
 * default to 0 until set.
 */
package com.brivatia.peanuthull.tunnel.bean;

/**
 * 广告图片素材；width and height are -1 when the server gave none.
 */
public class ImageInfo {
    private String url;
    /**
     * Whatever value the setter receives is kept as is, negatives included.
     */
    private int width;
    private int height;
    private String contentType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}

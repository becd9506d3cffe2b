/*
 * Collects the fields of one product entry through setters; only price can be read back, and it is
 * kept as the string given rather than a number, so any formatting or arithmetic falls to the
 * reader.
 */
package com.brivatia.peanuthull.tunnel.bean;

/**
 * 付费商品（HTTP 映射）信息
 */
public class ProduceInfo {
    private String featureid;
    private int productid;
    private int itemid;
    private String name;
    private boolean iscountable;
    private String price;

    public void setFeatureid(String featureid) {
        this.featureid = featureid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIscountable(boolean iscountable) {
        this.iscountable = iscountable;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

/*
 * Serializable settings for one DangWei entry. They are the entry's identifier and name, an int
 * model, and four further values named xiansubfb, xianliubfb, jiasuyinzi and jiansuyinzi. All of
 * these except model are kept as strings, so any numeric use must parse them first. Each field has
 * only a plain getter and setter.
 */
package com.tallefen.car.model;

import java.io.Serializable;

/**
 * 档位配置
 */
public class DangWeiConfig implements Serializable {
    private String dangWei;
    private String name;
    /**
     * The only numeric field; it defaults to 0 when it is never set.
     */
    private int model;
    private String xiansubfb;
    private String xianliubfb;
    private String jiasuyinzi;
    private String jiansuyinzi;

    public String getDangWei() {
        return dangWei;
    }

    public void setDangWei(String dangWei) {
        this.dangWei = dangWei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getXiansubfb() {
        return xiansubfb;
    }

    public void setXiansubfb(String xiansubfb) {
        this.xiansubfb = xiansubfb;
    }

    public String getXianliubfb() {
        return xianliubfb;
    }

    public void setXianliubfb(String xianliubfb) {
        this.xianliubfb = xianliubfb;
    }

    public String getJiasuyinzi() {
        return jiasuyinzi;
    }

    public void setJiasuyinzi(String jiasuyinzi) {
        this.jiasuyinzi = jiasuyinzi;
    }

    public String getJiansuyinzi() {
        return jiansuyinzi;
    }

    public void setJiansuyinzi(String jiansuyinzi) {
        this.jiansuyinzi = jiansuyinzi;
    }

    @Override
    public String toString() {
        // Prints every field except model, so two configs that differ only in model print alike.
        return "DangWeiConfig{" +
                "dangWei='" + dangWei + '\'' +
                ", name='" + name + '\'' +
                ", xiansubfb='" + xiansubfb + '\'' +
                ", xianliubfb='" + xianliubfb + '\'' +
                ", jiasuyinzi='" + jiasuyinzi + '\'' +
                ", jiansuyinzi='" + jiansuyinzi + '\'' +
                '}';
    }
}

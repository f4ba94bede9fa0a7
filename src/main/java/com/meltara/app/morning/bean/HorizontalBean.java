/*
 * Pairs an image resource id with a value string, both set at construction.
 */
package com.meltara.app.morning.bean;

public class HorizontalBean {
    public int img;
    public String value;

    public HorizontalBean(int img, String value) {
        this.img = img;
        this.value = value;
    }
}

/*
 * Value and name pair with an optional img; the two-argument constructor leaves img null, so
 * unboxing it to int would throw.
 */
package com.meltara.app.morning.bean;

public class TotalMoney {
    public String value;
    public String name;
    public Integer img;

    public TotalMoney(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public TotalMoney(String value, String name, Integer img) {
        this.value = value;
        this.name = name;
        this.img = img;
    }
}

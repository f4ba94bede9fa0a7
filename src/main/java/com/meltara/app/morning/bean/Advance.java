/*
 * Serializable record with two uses. The seven-argument constructor fills the order fields (order,
 * money, status, time, color, type, fee). The two-argument constructor fills only the name and
 * value pair and leaves every other field null or 0.
 */
package com.meltara.app.morning.bean;

import java.io.Serializable;

public class Advance implements Serializable {
    private static final long serialVersionUID = 1L;
    public String order;
    public String money;
    public String status;
    public String time;
    public String color;
    public int type;

    public String fee;

    public String name;
    public String value;

    public Advance() {
    }

    public Advance(String order, String money, String status, String time, String color, int type, String fee) {
        this.order = order;
        this.money = money;
        this.status = status;
        this.time = time;
        this.color = color;
        this.type = type;
        this.fee = fee;
    }

    public Advance(String num, String valu) {
        this.name = num;
        this.value = valu;
    }

}

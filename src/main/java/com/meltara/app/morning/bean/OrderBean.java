/*
 * Mutable holder for one order's text fields and int codes; imgUrl starts empty, while img and the
 * codes start at zero.
 */
package com.meltara.app.morning.bean;

public class  OrderBean {
    public String time;
    public String nickname;
    public String orderNumber;
    public String money;
    public String week;
    public String title;
    public int img;
    public String imgUrl = "";
    public int type;
    public int payType;
    public int consumeType;
    public int item_type;
}

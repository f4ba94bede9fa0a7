/*
 * Life circle message fields plus a read flag; there is no constructor, so all start null or
 * false.
 */
package com.meltara.app.morning.bean;

public class LifeCircleData {

    public String title;

    public String url;

    public String time;

    public String money;

    /** 是否已读 */
    public boolean isRead;

    public String orderNo;
}

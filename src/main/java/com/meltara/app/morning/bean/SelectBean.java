/*
 * Selectable name and code record; strings start empty and select false.
 */
package com.meltara.app.morning.bean;

public class SelectBean {
    public String name = "";
    public String codeBelong = "";
    public String code = "";
    public boolean select = false;
}

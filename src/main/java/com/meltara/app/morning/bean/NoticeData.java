/*
 * Plain holder of four string fields and a shops list that starts empty.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

public class NoticeData {
	public String name;
	public String time;
	public String seeCount;
	public String shopCount;
	public List<String> shops = new ArrayList<>();
}

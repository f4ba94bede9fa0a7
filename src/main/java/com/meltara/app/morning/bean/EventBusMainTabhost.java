/*
 * Event carrying a tab position and a badge count. Its static helpers track read news ids as one
 * comma-separated string, stored through SPUtils under NEWS_ID_STRINGS.
 */
package com.meltara.app.morning.bean;

import android.content.Context;
import android.text.TextUtils;

import com.meltara.app.morning.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus数据传输: 用于设置小红点
 *
 */
public class EventBusMainTabhost {

	public static final String NEWS_ID_STRINGS = "news_id_strings";

	public int position;
	public int num;

	public EventBusMainTabhost(int position, int num) {
		super();
		this.num = num;
		this.position = position;
	}

	public static void save(Context context, String id) {
		String strings = (String) SPUtils.get(context.getApplicationContext(), NEWS_ID_STRINGS, "");
		if (TextUtils.isEmpty(strings)) {
			strings = id;
		} else {
			// Appends without checking for duplicates, so saving the same id twice stores it
			// twice.
			strings += "," + id;
		}
		SPUtils.put(context.getApplicationContext(), NEWS_ID_STRINGS, strings);
	}

	public static boolean checkHasRead(Context context, String idStr) {
		String strings = (String) SPUtils.get(context.getApplicationContext(), NEWS_ID_STRINGS, "");
		List<String> ids = new ArrayList<String>();
		String strs[] = strings.split(",");
		for (String string : strs) {
			ids.add(string);
		}

		// Every id in idStr must already be stored. For example, a stored 3,7 gives true for 7,3
		// and false for 7,9.
		String ress[] = idStr.split(",");
		for (String strID : ress) {
			if (!ids.contains(strID)) {
				return false;
			}
		}

		return true;
	}

}

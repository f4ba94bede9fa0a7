/*
 * Home summary tile holding a number string and a type code; getName and getImageResourceId map
 * the code to a label and an icon.
 */
package com.meltara.app.morning.bean;

import com.meltara.app.morning.R;

/**
 * 首页数据概况
 *
 */
public class MainDataData {

	/** 今日 */
	public static final int TOADY = 1;
	/** 会员 */
	public static final int MEMBER = 2;
	/** 昨日 */
	public static final int YESTERDAY = 3;
	/** 排名 */
	public static final int RANKING = 4;

	/** 数值 */
	public String number;
	/** 类型 */
	public int type;

	public MainDataData(String number, int type) {
		super();
		this.number = number;
		this.type = type;
	}

	public String getName() {
		String name = "";
		// A code outside 1 to 4 yields an empty label, and getImageResourceId then returns 0,
		// which Android treats as no resource. Example: type 3 gives 昨日收入（元） and
		// home_icon_yesterday.
		switch (type) {
		case TOADY:
			name = "今日累计（元）";
			break;
		case MEMBER:
			name = "会员卡余额（元）";
			break;
		case YESTERDAY:
			name = "昨日收入（元）";
			break;
		case RANKING:
			name = "昨日排名";
			break;

		default:
			break;
		}
		return name;
	}

	public int getImageResourceId() {
		int id = 0;
		switch (type) {
		case TOADY:
			id = R.drawable.time;
			break;
		case MEMBER:
			id = R.drawable.home_vip_icon;
			break;
		case YESTERDAY:
			id = R.drawable.home_icon_yesterday;
			break;
		case RANKING:
			id = R.drawable.home_icon_rankk;
			break;

		default:
			break;
		}
		return id;
	}

}

package com.meltara.app.morning.bean;

/**
 * 活动消息
 *
 */
public class NewsActivityData {

	/** 随机 */
	public static final int RANDOM = 0;
	/** 会员 */
	public static final int MEMBER = 1;

	/** 活动Id */
	public String id;
	/** 类型 */
	public int type;
	/** 活动标题 */
	public String title;
	/** 活动描述 */
	public String descriptions;
	/** 门店数据 */
	public String stores;
	/** 微信公众号id */
	public String title_wx;
	public String title_max;
	/** 有效周期 */
	public String time;
	/** 活动周期 */
	public String title_week;
	/** 与门店有效时间下的比例 */
	public String day_time;

}

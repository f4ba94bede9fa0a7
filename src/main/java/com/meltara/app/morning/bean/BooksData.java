/*
 * Serializable bill record whose item_type picks a header row (0) or a body row (1, the default),
 * matching TicketsAdapter's constants. CASH through GROUPON define the codes 11 to 16.
 */
package com.meltara.app.morning.bean;

import com.meltara.app.morning.R;

import java.io.Serializable;

public class BooksData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 现金 */
	public static final int CASH = 11;
	/** 打折 */
	public static final int DISCOUNT = 12;
	/** 通用券 */
	public static final int GENERAL_COUPON = 13;
	/** 会员卡 */
	public static final int MEMBER_CARD = 14;
	/** 礼品 */
	public static final int GIFT = 15;
	/** 团购 */
	public static final int GROUPON = 16;

	/** 订单号 */
	public String orderNumber;
	/** 时间 */
	public String time;
	/** 星期 */
	public String week;
	/** 钱数 */
	public String money;
	/** 状态 */
	public String stauts;
	/** 类型ID */
	public int img = R.drawable.icon_book_default;
	/** 退款 */
	public String refund;
	/** item类型 */
	public int item_type = 1;
	/** 标题 */
	public String title = "其他";
	/** 百分比 */
	public float percentage;
	/** 类型ID */
	public int type;
	/** 颜色 */
	public int color;

	public BooksData() {
		super();
	}

	/**
	 * Leaves week, type and color unset, so they keep null or 0. The img and title passed here
	 * replace the icon_book_default and 其他 defaults.
	 */
	public BooksData(String orderNumber, String time, String money, String stauts, int img, String refund, int item_type, String title, float percentage) {
		super();
		this.orderNumber = orderNumber;
		this.time = time;
		this.money = money;
		this.stauts = stauts;
		this.img = img;
		this.refund = refund;
		this.item_type = item_type;
		this.title = title;
		this.percentage = percentage;
	}

}

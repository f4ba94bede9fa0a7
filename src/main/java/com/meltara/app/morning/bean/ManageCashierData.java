/*
 * Cashier group with an id, a title and its cashiers. The nested Serializable CashierData holds
 * one cashier's account details, group, creation and last-login info, enabled state, and day, week
 * and month trade figures.
 */
package com.meltara.app.morning.bean;

import java.io.Serializable;
import java.util.List;

public class ManageCashierData {

	/** 类型 */
	public int id;
	/** 类型名 */
	public String title;
	/** 组下收银员信息 */
	public List<CashierData> cashierList;

	public ManageCashierData(int id, String title, List<CashierData> cashierList) {
		super();
		this.id = id;
		this.title = title;
		// The list is stored as passed, so later changes the caller makes to it show up here.
		this.cashierList = cashierList;
	}

	/** 收银员信息 */
	public static class CashierData implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 收银员ID */
		public String id;
		/** 收银员密码 */
		public String pwd;
		/** 收银员编码 */
		public String useranme;
		/** 收银员名 */
		public String name;
		/** 收银员所在组 */
		public String group;
		/** 收银员创建时间 */
		public String create_time;
		/** 收银员ip */
		public String create_ip;
		/** 收银员启用与停用 */
		public boolean isDisable;
		/** 本日交易 */
		public String todayCom;
		/** 本周交易 */
		public String weekCom;
		/** 本月交易 */
		public String monthCom;
		/** 最近登录时间 */
		public String last_logintime;
	}

}

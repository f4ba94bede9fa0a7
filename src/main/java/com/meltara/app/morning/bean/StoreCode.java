/*
 * Holds order number, time, money and url strings; the constructor takes money before url, the
 * reverse of the field order.
 */
package com.meltara.app.morning.bean;

public class StoreCode {
	public String orderNoStr;
	public String timeStr;
	public String urlStr;
	public String moneyStr;

	public StoreCode(String orderNoStr, String timeStr, String moneyStr, String urlStr) {
		this.orderNoStr = orderNoStr;
		this.timeStr = timeStr;
		this.moneyStr = moneyStr;
		this.urlStr = urlStr;
	}
}

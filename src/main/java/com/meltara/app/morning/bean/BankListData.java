/*
 * Row of a bank list that is either a section title or a bank entry, told apart by item_type.
 */
package com.meltara.app.morning.bean;

/**
 * 银行列表信息
 *
 */

public class BankListData {

	/** 标题 固定ID */
	public static final int ITEM_TITLE = 0;
	/** 内容 固定ID */
	public static final int ITEM_BODY = 1;
	/** 列表内容 */
	public String name;
	/** 是否是搜索 */
	public boolean isSearch;
	/** 是否显示分类标题 */
	public boolean before;
	/** 银行ID */
	public String id;
	/** 银行Code */
	public String provinceCode;

	/** item类型 */
	public int item_type;

	/**
	 * Defaults to a body row; both constructors start isSearch and before as false and leave
	 * provinceCode null.
	 */
	public BankListData(String id, String name) {
		super();
		this.item_type = ITEM_BODY;
		this.name = name;
		this.isSearch = false;
		this.before = false;
		this.id = id;
	}

	public BankListData(String id, String name, int type) {
		super();
		this.item_type = type;
		this.name = name;
		this.isSearch = false;
		this.before = false;
		this.id = id;
	}

}

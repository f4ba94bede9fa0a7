/*
 * Review list row whose itemType selects what it carries.
 */
package com.meltara.app.morning.bean;

import java.util.List;

/**
 * 评论列表数据
 *
 */
public class Evaluate {

	/** 门店名 */
	public String storeName;
	/** 时间 */
	public String time;
	/** 用户名 */
	public String userName;
	/** 评论内容 */
	public String value;
	/** 评论图片集合 */
	public List<String> imgs;
	/** 评论星级 */
	public float ratingBar;
	/** 标签数据 */
	public String labels[];
	/** 类型 */
	public int itemType;

	/**
	 * itemType 0 rows carry a store name and 1 rows carry labels. The two-argument constructor
	 * takes any type together with a name, and the empty constructor leaves itemType at 0.
	 */
	public Evaluate(String storeName) {
		super();
		this.storeName = storeName;
		this.itemType = 0;
	}

	public Evaluate(String[] labels) {
		super();
		this.labels = labels;
		this.itemType = 1;
	}

	public Evaluate(int type, String name) {
		super();
		this.itemType = type;
		this.storeName = name;
	}

	public Evaluate() {
		super();
	}

}

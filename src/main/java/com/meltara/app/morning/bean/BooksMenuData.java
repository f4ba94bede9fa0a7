/*
 * Menu entry pairing a display name with a selected flag, both set at construction.
 */
package com.meltara.app.morning.bean;

public class BooksMenuData {

	/** 名字 */
	public String name;
	/** 选中 */
	public boolean selected;

	public BooksMenuData(String name, boolean selected) {
		super();
		this.name = name;
		this.selected = selected;
	}

}

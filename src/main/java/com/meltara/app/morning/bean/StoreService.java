/*
 * Selectable type and name pair; select starts false, strings null.
 */
package com.meltara.app.morning.bean;

public class StoreService {
	public boolean select = false;
	public String type;
	public String name;
}

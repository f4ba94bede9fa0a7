/*
 * Tab entry with plain and selected image resource ints, a name, a selected flag and a number
 * counter that starts at zero.
 */
package com.meltara.app.morning.bean;

public class OrderServiceTabData {
	public int imageResourceSelected;
	public int imageResource;
	public String name;
	public boolean selected = false;
	public int number = 0;

	/**
	 * The plain image comes first and the selected image second, the reverse of the field order.
	 */
	public OrderServiceTabData (int imageResource, int imageResourceSelected, String name, boolean selected) {
		this.imageResourceSelected = imageResourceSelected;
		this.imageResource = imageResource;
		this.name = name;
		this.selected = selected;
	}
}

/*
 * Bottom tab entry holding an unselected and a selected icon bitmap, a label, a selected flag and
 * a red dot count that starts at 0.
 */
package com.meltara.app.morning.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 主界面底部tabhost数据
 *
 */
public class MainTabhostData {

	/** 未选中的图标 */
	public Bitmap img;
	/** 选中的图标 */
	public Bitmap imgSelect;
	/** 文字 */
	public String text;
	/** 是否选中 */
	public boolean selected;
	/** 标记红点位置数字 */
	public int red = 0;

	public MainTabhostData(Context context, int textID, int imgID, String text, boolean selected) {
		super();
		// textID is decoded as the unselected icon and imgID as the selected one, and each new
		// object decodes its own bitmaps.
		this.img = BitmapFactory.decodeResource(context.getResources(), textID);
		this.imgSelect = BitmapFactory.decodeResource(context.getResources(), imgID);
		this.text = text;
		this.selected = selected;
	}

	public MainTabhostData(Bitmap img, Bitmap imgSelect, String text, boolean selected) {
		super();
		this.img = img;
		this.imgSelect = imgSelect;
		this.text = text;
		this.selected = selected;
	}

}

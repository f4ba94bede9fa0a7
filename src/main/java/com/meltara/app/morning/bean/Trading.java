/*
 * Describes one transaction source in a circular breakdown and derives its title, small and large
 * drawable ids and ARGB colour. type selects the lookup: the source string for types 0 and 2 and
 * the sourceId table for type 1, while the image and colour getters chain three stages, the two
 * fixed type-0 source strings, the sourceId table and the cashier source strings. TradingList
 * fills id, startAngle and sweepAngle from percent.
 */
package com.meltara.app.morning.bean;

import android.graphics.Color;

import com.meltara.app.morning.R;

public class Trading {
	public String total;//某来源交易笔数
	/**
	 * Read on a 0 to 100 scale: TradingList turns 25 into a 90 degree sweep, and getTitle
	 * truncates it, so 37.8 shows as 37%.
	 */
	public float percent;//某来源交易额占比
	public String source;//来源
	public int sourceId;//来源id
	/**
	 * Values other than 0, 1 and 2 give a single-space title, the data_xianxia small image, a big
	 * image id of 0 and Color.WHITE.
	 */
	public int type;//分类
	/**
	 * Set by TradingList.add and sort, where it matches the entry's index in that list once either
	 * returns.
	 */
	public int id;//按照交易的先后顺序标号id
    /**
     * Degrees set by TradingList; below 0 when the first share exceeds 50, past 360 for later
     * slices.
     */
    public float startAngle;
    public float sweepAngle;

	/**
	 * Leaves source null; getters that call source.equals or switch on source then throw
	 * NullPointerException when they reach that step.
	 */
	public Trading() {

	}

	public Trading(String total, float percent, String source, int sourceId, int type) {
		this.total = total;
		this.percent = percent;
		this.source = source;
		this.sourceId = sourceId;
		this.type = type;
	}

	/**
	 * Types 0 and 2 print the source text and type 1 a fixed label per sourceId, each followed by
	 * the truncated percent: source POS机 at 37.8 gives POS机 37%. An unknown sourceId under type 1
	 * gives an empty string, while an unknown type keeps the single-space initial value.
	 */
	public String getTitle() {
		String title = " ";
        switch (this.type) {
			case 0:
			case 2:
				title = this.source + " " + (int) this.percent + "%";
				break;
			case 1:
                switch (this.sourceId) {
                    case 5:
                        title = "餐饮 " + (int) this.percent + "%";
                        break;
                    case 6:
                        title = "酒店 " + (int) this.percent + "%";
                        break;
                    case 7:
                        title = "KTV " + (int) this.percent + "%";
                        break;
                    case 8:
                        title = "自助餐 " + (int) this.percent + "%";
                        break;
                    case 9:
                        title = "外卖 " + (int) this.percent + "%";
                        break;
                    case 10:
                        title = "商城 " + (int) this.percent + "%";
                        break;
                    case 11:
                        title = "团购 " + (int) this.percent + "%";
                        break;
                    case 12:
                        title = "配送 " + (int) this.percent + "%";
                        break;
                    case 13:
                        title = "会员卡 " + (int) this.percent + "%";
                        break;
                    case 14:
                        title = "API平台 " + (int) this.percent + "%";
                        break;
                    case 15:
                    case 16:
                        title = "门店付款码 " + (int) this.percent + "%";
                        break;
                    default:
                        title = "";
                }
				break;
		}
		return title;
	}

	/**
	 * Concatenates total with the count suffix as given, so a null total prints as null followed
	 * by the suffix.
	 */
	public String getNumber() {
		return this.total + "笔";
	}

	/**
	 * Falls back to data_xianxia when no stage matches. Example: type 0, source POS机, sourceId 3
	 * misses both fixed strings and the id table, so the last switch picks draw_pos.
	 */
	public int getLittleImageId() {
        // Also the result for the second fixed source string and for any unknown type.
        int imageId = R.drawable.data_xianxia;
		switch (this.type) {
			case 0:
                if (this.source.equals("线上交易")) {
                    return R.drawable.data_xianshang;
                }
                if (this.source.equals("线下交易")) {
                    return imageId;
                }
                // 其他来源继续按来源id和收银台匹配
            case 1:
                switch (this.sourceId) {
                    case 5:
                        return R.drawable.draw_canyin;
                    case 6:
                        return R.drawable.draw_jiudian;
                    case 7:
                        return R.drawable.draw_ktv;
                    case 8:
                        return R.drawable.draw_zizhucan;
                    case 9:
                        return R.drawable.draw_waimai;
                    case 10:
                        return R.drawable.draw_shangcheng;
                    case 11:
                        return R.drawable.draw_tuangou;
                    case 12:
                        return R.drawable.draw_peisong;
                    case 13:
                        return R.drawable.draw_huiyuanka;
                    case 14:
                        return R.drawable.draw_api;
                    case 15:
                    case 16:
                        return R.drawable.draw_mendian;
                }
                // 未匹配的来源id继续按收银台匹配
            case 2:
                // source must be non-null here, since switching on a null String throws
                // NullPointerException; type 1 reaches this only after its sourceId missed.
                switch (this.source) {
                    case "APP收银台":
                        imageId = R.drawable.draw_app;
                        break;
                    case "POS机":
                        imageId = R.drawable.draw_pos;
                        break;
                    case "WEB收银台":
                        imageId = R.drawable.draw_shouyin;
                        break;
                    case "API收银台":
                        imageId = R.drawable.draw_api;
                        break;
                }
                break;
		}
		return imageId;
	}

	/**
	 * Same three-stage lookup with the larger drawables, but a miss in every stage, or a type
	 * outside 0 to 2, ends in default and returns 0 instead of a drawable; for example, type 2
	 * with an unlisted source gives 0.
	 */
	public int getBigImageId() {
		// Returned both for sourceId 14 and for the API cashier source, so those two share one
		// image.
		int imageId = R.drawable.source_api;
		switch (this.type) {
			case 0:
				if (this.source.equals("线上交易")) {
					return R.drawable.data_xianshang2;
				}
				if (this.source.equals("线下交易")) {
					return R.drawable.data_xianxia2;
				}
				// 其他来源继续按来源id和收银台匹配
            case 1:
                switch (this.sourceId) {
                    case 5:
                        return R.drawable.source_canyin;
                    case 6:
                        return R.drawable.source_jiudian;
                    case 7:
                        return R.drawable.source_ktv;
                    case 8:
                        return R.drawable.source_zizhu;
                    case 9:
                        return R.drawable.source_waimai;
                    case 10:
                        return R.drawable.source_shangcheng;
                    case 11:
                        return R.drawable.source_tuangou;
                    case 12:
                        return R.drawable.source_peisong;
                    case 13:
                        return R.drawable.source_huiyuanka;
                    case 14:
                        return imageId;
                    case 15:
                    case 16:
                        return R.drawable.source_mendian;
                }
                // 未匹配的来源id继续按收银台匹配
            case 2:
                switch (this.source) {
                    case "APP收银台":
                        return R.drawable.source_app;
                    case "POS机":
                        return R.drawable.source_pos;
                    case "WEB收银台":
                        return R.drawable.source_shouyin;
                    case "API收银台":
                        return imageId;
                }
                // 都未匹配时没有图片
            default:
                imageId = 0;
                break;
		}
		return imageId;
	}

	/**
	 * Same three-stage lookup returning ARGB colours; any miss, including unknown types, ends at
	 * Color.WHITE.
	 */
	public int getColor() {
		// Shared by the first fixed source string and sourceIds 6 and 9; sourceIds 13, 15 and 16
		// likewise share one colour.
		int color = 0xFFFF9A38;
		switch (this.type) {
			case 0:
				if (this.source.equals("线上交易")) {
					return color;
				}
				if (this.source.equals("线下交易")) {
					return 0xFF46CE8D;
				}
				// 其他来源继续按来源id和收银台匹配
            case 1:
                switch (this.sourceId) {
                    case 5:
                        return 0xFFFB8800;
                    case 6:
                    case 9:
                        return color;
                    case 7:
                        return 0xFFE27F0A;
                    case 8:
                        return 0xFFFF8A00;
                    case 10:
                        return 0xFFFFB35A;
                    case 11:
                        return 0xFFFFC444;
                    case 12:
                        return 0xFFF09F3F;
                    case 13:
                        return 0xFFFF7944;
                    case 14:
                        return 0xFF3ABBEA;
                    case 15:
                    case 16:
                        return 0xFFFF7944;
                }
                // 未匹配的来源id继续按收银台匹配
            case 2:
                switch (this.source) {
                    case "APP收银台":
                        return 0xFF46CE8D;
                    case "POS机":
                        return 0xFF09A6DF;
                    case "WEB收银台":
                        return 0xFF18B4ED;
                    case "API收银台":
                        return 0xFF3ABBEA;
                }
                break;
		}
		return Color.WHITE;
	}
}

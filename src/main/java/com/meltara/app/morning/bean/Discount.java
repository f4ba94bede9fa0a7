/*
 * Discount coupon record that can move between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.meltara.app.morning.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Discount implements Parcelable {

	/** 到期时间 */
	public String time;
	/** 状态 */
	public String status;
	/** 发售数量 */
	public String num;
	/** 优惠额度 */
	public String discount;
	/** 到期时间戳 */
	public String endtime;
	/** 开始时间戳 */
	public String startTime;
	/** 适用门店简要 */
	public String store;
	/** 颜色 */
	public String color;
	/** 最小消费金额 */
	public String minConsume;
	/** 最高优惠金额 */
	public String maxPreferential;
	/** 总消费 */
	public String total;
	/** 适用门店ID */
	public String stores[] = null;
	/** 打折卷ID */
	public String id;

	public Discount() {
		super();
	}

	/**
	 * The read order must mirror writeToParcel exactly: total comes before minConsume, and the
	 * stores array sits between minConsume and maxPreferential. Changing the order on one side
	 * only makes every later field read the wrong value.
	 */
	protected Discount(Parcel in) {
		time= in.readString();
		status= in.readString();
		num= in.readString();
		discount= in.readString();
		endtime= in.readString();
		startTime= in.readString();
		store= in.readString();
		color= in.readString();
		total= in.readString();
		minConsume= in.readString();
		stores= in.createStringArray();
		maxPreferential= in.readString();
		id= in.readString();
	}

	public static final Creator<Discount> CREATOR = new Creator<Discount>() {
		@Override
		public Discount createFromParcel(Parcel in) {
			return new Discount(in);
		}

		@Override
		public Discount[] newArray(int size) {
			return new Discount[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.time);
		dest.writeString(this.status);
		dest.writeString(this.num);
		dest.writeString(this.discount);
		dest.writeString(this.endtime);
		dest.writeString(this.startTime);
		dest.writeString(this.store);
		dest.writeString(this.color);
		dest.writeString(this.total);
		dest.writeString(this.minConsume);
		dest.writeStringArray(this.stores);
		dest.writeString(this.maxPreferential);
		dest.writeString(this.id);
	}
}

/*
 * Store profile record, mostly strings that default to empty plus nullable coordinate Doubles,
 * that can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fields in the same order, and CREATOR is what the framework calls to
 * rebuild instances and arrays. An added field must be written and read at the same position in
 * both, or every later field is read from the wrong slot.
 */
package com.meltara.app.morning.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreBean implements Parcelable {
    public String storeName = "";//门店名

    public String brandName = "";// 品牌名
    public String tel = "";// 电话
    public String averageSpend = "";// 人均消费
    public String province = "";// 省
    public String city = "";// 市
    public String area = "";// 区
    public String address = "";// 地址
    /**
     * Boxed Double rather than double so an unknown location stays null, which is why both
     * coordinates are parcelled with writeValue.
     */
    public Double storeLng = null;// 门店位置经度
    public Double storeLat = null;// 门店位置纬度
    public String storeArea = "";// 门店面积
    public String logo = "";// 品牌logo

    public String image = "";// 门店照片
    public String startTime = "";// 门店营业开始时间
    public String endTime = "";// 门店营业结束时间
    public String service = "";// 门店服务
    public String serviceMore = "";//  服务其他
    public String recommend = "";// 推荐
    public String storeBrief = "";// 门店描述（门店简介）
    public String licenseBegin = "";// 营业执照日期开始时间
    public String licenseEnd = "";// 营业执照日期截止时间
    public String licensePhoto = "";// 营业执照图片
    public String IDBegin = "";// 身份证日期开始时间
    public String IDEnd = "";// 身份证日期截止时间
    public String IDPhoto = "";// 身份证图片

    public String categoryId = "";// 类目id
    public String totalCategory = "";//  总类目
    public String branchCategory = "";//  分类目录
    public String childCategory = "";// 子类目

    public String logoImagePath = "";
    public String shopImagePath = "";
    public String operateImagePath = "";
    public String licenseImagePath = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.storeName);
        dest.writeString(this.brandName);
        dest.writeString(this.tel);
        dest.writeString(this.averageSpend);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.address);
        // writeValue, unlike writeDouble, records a type tag and accepts null, so a missing
        // coordinate survives the round trip.
        dest.writeValue(this.storeLng);
        dest.writeValue(this.storeLat);
        dest.writeString(this.storeArea);
        dest.writeString(this.logo);
        dest.writeString(this.image);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.service);
        dest.writeString(this.serviceMore);
        dest.writeString(this.recommend);
        dest.writeString(this.storeBrief);
        dest.writeString(this.licenseBegin);
        dest.writeString(this.licenseEnd);
        dest.writeString(this.licensePhoto);
        dest.writeString(this.IDBegin);
        dest.writeString(this.IDEnd);
        dest.writeString(this.IDPhoto);
        dest.writeString(this.categoryId);
        dest.writeString(this.totalCategory);
        dest.writeString(this.branchCategory);
        dest.writeString(this.childCategory);
        dest.writeString(this.logoImagePath);
        dest.writeString(this.shopImagePath);
        dest.writeString(this.operateImagePath);
        dest.writeString(this.licenseImagePath);
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public StoreBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a string written as null comes
     * back null, not empty, because the field initialisers run first and are then overwritten.
     */
    protected StoreBean(Parcel in) {
        this.storeName = in.readString();
        this.brandName = in.readString();
        this.tel = in.readString();
        this.averageSpend = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.address = in.readString();
        // readValue returns Object, so the cast restores Double; a null written by writeValue
        // comes back as null.
        this.storeLng = (Double) in.readValue(Double.class.getClassLoader());
        this.storeLat = (Double) in.readValue(Double.class.getClassLoader());
        this.storeArea = in.readString();
        this.logo = in.readString();
        this.image = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.service = in.readString();
        this.serviceMore = in.readString();
        this.recommend = in.readString();
        this.storeBrief = in.readString();
        this.licenseBegin = in.readString();
        this.licenseEnd = in.readString();
        this.licensePhoto = in.readString();
        this.IDBegin = in.readString();
        this.IDEnd = in.readString();
        this.IDPhoto = in.readString();
        this.categoryId = in.readString();
        this.totalCategory = in.readString();
        this.branchCategory = in.readString();
        this.childCategory = in.readString();
        this.logoImagePath = in.readString();
        this.shopImagePath = in.readString();
        this.operateImagePath = in.readString();
        this.licenseImagePath = in.readString();
    }

    /**
     * Required static field for Parcelable; createFromParcel delegates to the Parcel constructor
     * and newArray allocates an array of nulls of the given size.
     */
    public static final Creator<StoreBean> CREATOR = new Creator<StoreBean>() {
        @Override
        public StoreBean createFromParcel(Parcel source) {
            return new StoreBean(source);
        }

        @Override
        public StoreBean[] newArray(int size) {
            return new StoreBean[size];
        }
    };
}

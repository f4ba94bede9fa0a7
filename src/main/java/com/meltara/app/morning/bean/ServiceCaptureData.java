/*
 * Holds the scanned service orders awaiting verification, both as the Gson-parsed reply and as a
 * Parcelable, so the whole result can travel between components in a Parcel. Writing puts result,
 * then msg, then the list, and the list writes each DataBean through its own writeToParcel.
 * Reading goes through the CREATOR fields in that same order. Each DataBean also carries a
 * selected flag set on the device, which survives the parcel round trip.
 */
package com.meltara.app.morning.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码得到的待核销服务订单 (Gson, also sent as a Parcel).
 * {"result":200,"msg":"","data":[{"id":1,"price":"10.00","buy_num":2,"order_sn":"","image":""}]}
 */
public class ServiceCaptureData implements Parcelable {

    private int result;
    private String msg;
    /**
     * Starts empty, so a reply without "data" gives no orders.
     */
    private List<DataBean> data = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Parcelable on its own, because writeTypedList and createTypedArrayList in the outer class
     * need each element to be.
     */
    public static class DataBean implements Parcelable {
        /** 订单ID */
        private int id;
        /** 单价, a decimal number as text */
        private String price;
        /** 购买数量 */
        private int buy_num;
        /** 订单号 */
        private String order_sn;
        /** 服务图片 */
        private String image;
        /** 是否选中核销; set on the device, not by the server */
        private boolean selected;

        public int getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public int getBuy_num() {
            return buy_num;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getImage() {
            return image;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * The only setter. Gson leaves the flag false unless the reply has a "selected" key.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public DataBean() {
        }

        /**
         * Reads in the order writeToParcel writes.
         */
        protected DataBean(Parcel in) {
            // A Parcel keeps no keys, only a sequence. Swapping two reads of the same type
            // silently mixes values, and a type mismatch misreads every field after it.
            this.id = in.readInt();
            this.price = in.readString();
            this.buy_num = in.readInt();
            this.order_sn = in.readString();
            this.image = in.readString();
            // The flag travels as a byte, 1 for true and 0 for false. Any nonzero byte reads back
            // as true.
            this.selected = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            // 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.price);
            dest.writeInt(this.buy_num);
            dest.writeString(this.order_sn);
            dest.writeString(this.image);
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        }

        /**
         * Android looks up this field by name to rebuild beans, so it must stay public static
         * final and be named CREATOR.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }

    public ServiceCaptureData() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ServiceCaptureData(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        // Builds a fresh ArrayList through DataBean.CREATOR. A null list written by writeTypedList
        // reads back as null, not as an empty list.
        this.data = in.createTypedArrayList(DataBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        // Writes the element count and then each bean in list order.
        dest.writeTypedList(this.data);
    }

    /**
     * Must stay a public static final field named CREATOR so the whole reply can be rebuilt from a
     * Parcel.
     */
    public static final Creator<ServiceCaptureData> CREATOR = new Creator<ServiceCaptureData>() {
        @Override
        public ServiceCaptureData createFromParcel(Parcel source) {
            return new ServiceCaptureData(source);
        }

        @Override
        public ServiceCaptureData[] newArray(int size) {
            return new ServiceCaptureData[size];
        }
    };
}

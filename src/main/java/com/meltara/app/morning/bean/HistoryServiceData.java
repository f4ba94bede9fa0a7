/*
 * Models a reply listing past member services. The outer object is only read from JSON. Each
 * DataBean entry also implements Parcelable, so it can be passed on its own in a Bundle or Intent.
 * The Parcel constructor and writeToParcel must keep the same field order, and CREATOR is the hook
 * Android uses to rebuild entries from that stream.
 */
package com.meltara.app.morning.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史会员服务 (Gson; each entry is also sent as a Parcel).
 * {"result":200,"msg":"","data":[{"id":1,"time":"","store":"","price":"10.00","stock_num":8,
 *  "surplus":0,"title":"","image":""}]}
 */
public class HistoryServiceData {

    private int result;
    private String msg;
    /**
     * Starts empty, so a reply without "data" reads as an empty page.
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
     * Only the entries are Parcelable; the wrapper holding result and msg is not.
     */
    public static class DataBean implements Parcelable {
        /** 服务ID */
        private int id;
        /** 创建时间 */
        private String time;
        /** 服务门店 */
        private String store;
        /** 单价 */
        private String price;
        /** 库存 */
        private int stock_num;
        /** 余量 */
        private int surplus;
        /** 服务标题 */
        private String title;
        /** 服务图片 */
        private String image;

        public int getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getStore() {
            return store;
        }

        public String getPrice() {
            return price;
        }

        public int getStock_num() {
            return stock_num;
        }

        public int getSurplus() {
            return surplus;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        /**
         * Leaves every field at its default until Gson or the caller fills it; the Parcel path
         * uses the other constructor.
         */
        public DataBean() {
        }

        /**
         * Reads in the order writeToParcel writes.
         */
        protected DataBean(Parcel in) {
            // Eight reads for eight writes, ints through readInt and strings through readString,
            // in the same sequence. Swapping store and price here would silently put the price
            // into store.
            this.id = in.readInt();
            this.time = in.readString();
            this.store = in.readString();
            this.price = in.readString();
            this.stock_num = in.readInt();
            this.surplus = in.readInt();
            this.title = in.readString();
            this.image = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A new field must be added at the same position here and in the Parcel constructor,
            // or every later value shifts by one.
            dest.writeInt(this.id);
            dest.writeString(this.time);
            dest.writeString(this.store);
            dest.writeString(this.price);
            dest.writeInt(this.stock_num);
            dest.writeInt(this.surplus);
            dest.writeString(this.title);
            dest.writeString(this.image);
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Lets Parcel build typed arrays of entries.
                return new DataBean[size];
            }
        };
    }
}

/*
 * Models the reply for the current member service, where data holds one DataBean or null. Both the
 * wrapper and DataBean implement Parcelable, so the whole reply can be passed between components.
 * The wrapper writes result and msg, then nests DataBean through writeParcelable, which calls
 * DataBean's own writeToParcel. Reads mirror the writes in the same order, and each class's
 * CREATOR rebuilds it from the stream.
 */
package com.meltara.app.morning.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 当前会员服务 (Gson, also sent as a Parcel).
 * {"result":200,"msg":"","data":{"id":1,"image":"","title":"","createTime":"","percent":0.375,
 *  "surplus":5,"stock":8,"oldMoney":"20.00","money":"10.00","store":""}}
 * result -200 means there is no open service.
 */
public class MainServiceData implements Parcelable {

    private int result;
    private String msg;
    /**
     * Null when the reply has no "data" object; unlike the list beans, it gets no default
     * instance.
     */
    private DataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        /** 服务ID */
        private int id;
        /** 服务图片 */
        private String image;
        /** 服务标题 */
        private String title;
        /** 创建时间 */
        private String createTime;
        /** 已售比例, a fraction from 0 to 1 */
        private float percent;
        /** 余量 */
        private int surplus;
        /** 库存 */
        private int stock;
        /** 原价 */
        private String oldMoney;
        /** 单价 */
        private String money;
        /** 服务门店 */
        private String store;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * The value is returned as sent; shown as a percentage it is multiplied by 100, so 0.375
         * reads as 37.5.
         */
        public float getPercent() {
            return percent;
        }

        public int getSurplus() {
            return surplus;
        }

        public int getStock() {
            return stock;
        }

        public String getOldMoney() {
            return oldMoney;
        }

        public String getMoney() {
            return money;
        }

        public String getStore() {
            return store;
        }

        public DataBean() {
        }

        /**
         * Reads in the order writeToParcel writes.
         */
        protected DataBean(Parcel in) {
            // Ten fields are read in the order writeToParcel writes them. Adding one means
            // changing both methods at the same position.
            this.id = in.readInt();
            this.image = in.readString();
            this.title = in.readString();
            this.createTime = in.readString();
            // Read with readFloat to match writeFloat; reading it with readInt would misalign
            // every later field.
            this.percent = in.readFloat();
            this.surplus = in.readInt();
            this.stock = in.readInt();
            this.oldMoney = in.readString();
            this.money = in.readString();
            this.store = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.image);
            dest.writeString(this.title);
            dest.writeString(this.createTime);
            dest.writeFloat(this.percent);
            dest.writeInt(this.surplus);
            dest.writeInt(this.stock);
            dest.writeString(this.oldMoney);
            dest.writeString(this.money);
            dest.writeString(this.store);
        }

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

    public MainServiceData() {
    }

    /**
     * Reads in the order writeToParcel writes. data may have been written as null.
     */
    protected MainServiceData(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        // readParcelable needs DataBean's class loader to find its CREATOR. A data that was
        // written as null comes back as null.
        this.data = in.readParcelable(DataBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        // flags are passed on, so the nested DataBean is written under the same conditions as the
        // wrapper.
        dest.writeParcelable(this.data, flags);
    }

    public static final Creator<MainServiceData> CREATOR = new Creator<MainServiceData>() {
        @Override
        public MainServiceData createFromParcel(Parcel source) {
            return new MainServiceData(source);
        }

        @Override
        public MainServiceData[] newArray(int size) {
            return new MainServiceData[size];
        }
    };
}

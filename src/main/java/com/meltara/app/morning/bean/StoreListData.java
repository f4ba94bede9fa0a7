/*
 * Holds the parsed store list reply, with one DataEntity per store giving its id, name, address
 * and listing state. Only DataEntity is Parcelable, so single stores can be written to a Parcel
 * but the whole reply cannot. An entry's constructor reads its four fields in the same order
 * writeToParcel writes them. setIs_online is the one setter, so the listing state can be changed
 * on the device after parsing.
 */
package com.meltara.app.morning.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店列表 (Gson; each entry is also sent as a Parcel).
 * {"result":200,"msg":"","data":[{"store_id":1,"store_name":"","store_area":"","is_online":1}]}
 */
public class StoreListData {

    private int result;
    private String msg;
    /**
     * Starts empty, so a reply without "data" reads as an empty page.
     */
    private List<DataEntity> data = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Parcelable, unlike the outer class, so entries are passed on their own.
     */
    public static class DataEntity implements Parcelable {
        /** 门店ID */
        private int store_id;
        /** 门店名 */
        private String store_name;
        /** 门店地址 */
        private String store_area;
        /** 0 未上架, 1 已上架, 2 已下架 */
        private int is_online;

        public int getStore_id() {
            return store_id;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getStore_area() {
            return store_area;
        }

        /**
         * Returns the state code, not a boolean: 0 未上架, 1 已上架, 2 已下架.
         */
        public int isIs_online() {
            return is_online;
        }

        /**
         * Changes only this object. A copy already written to a Parcel keeps the old state.
         */
        public void setIs_online(int is_online) {
            this.is_online = is_online;
        }

        public DataEntity() {
        }

        /**
         * Reads in the order writeToParcel writes.
         */
        protected DataEntity(Parcel in) {
            // Two ints and two strings, read in sequence. Reordering any read breaks the round
            // trip, since the store_id and is_online ints would swap without any error.
            this.store_id = in.readInt();
            this.store_name = in.readString();
            this.store_area = in.readString();
            this.is_online = in.readInt();
        }

        @Override
        public int describeContents() {
            // 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.store_id);
            dest.writeString(this.store_name);
            dest.writeString(this.store_area);
            dest.writeInt(this.is_online);
        }

        /**
         * Must stay public static final and be named CREATOR so Android can rebuild entries from a
         * Parcel.
         */
        public static final Creator<DataEntity> CREATOR = new Creator<DataEntity>() {
            @Override
            public DataEntity createFromParcel(Parcel source) {
                return new DataEntity(source);
            }

            @Override
            public DataEntity[] newArray(int size) {
                return new DataEntity[size];
            }
        };
    }
}

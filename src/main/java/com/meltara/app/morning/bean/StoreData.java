package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 可发红包的门店列表 (Gson), the shape RedPackageSelectStoreActivity reads by hand.
 * {"result":200,"msg":"","data":[{"store_id":1,"store_name":""}]}
 */
public class StoreData {

    private int result;
    private String msg;
    /**
     * Starts empty, so a reply without "data" gives no stores.
     */
    private List<DataEntity> data = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /** 门店ID */
        private int store_id;
        /** 门店名 */
        private String store_name;

        public int getStore_id() {
            return store_id;
        }

        public String getStore_name() {
            return store_name;
        }
    }
}

/*
 * Holds the parsed store detail reply: a result code and message wrapping one DataEntity with the
 * store's name, address, brand, category, phone, services, opening hours and two display flags.
 * Gson fills fields by name, so each field must keep its JSON key's name.
 */
package com.meltara.app.morning.bean;

/**
 * 门店详情 (Gson).
 * {"result":200,"msg":"","data":{"store_id":1,"store_name":"","store_area":"","brand_name":"",
 *  "categoryid":"","tel":"","service":"","service_more":"","businessHours":"09:00-22:00",
 *  "is_online":1,"is_show":"1"}}
 */
public class StoreInfoData {

    private int result;
    private String msg;
    /**
     * Unlike the list replies, this has no default object. A reply without "data" leaves it null,
     * so callers must check it before reading.
     */
    private DataEntity data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Holds only what the reply carries. No field is checked or converted after parsing.
     */
    public static class DataEntity {
        /** 门店ID */
        private int store_id;
        /** 门店名 */
        private String store_name;
        /** 门店地址 */
        private String store_area;
        /** 品牌名 */
        private String brand_name;
        /** 类目 */
        private String categoryid;
        /** 电话 */
        private String tel;
        /** 门店服务 */
        private String service;
        /** 其他服务 */
        private String service_more;
        /** 营业时间 "HH:mm-HH:mm" */
        private String businessHours;
        /** 0 未上架, 1 已上架, 2 已下架 */
        private int is_online;
        /** 是否展示, "0" or "1" */
        private String is_show;

        public int getStore_id() {
            return store_id;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getStore_area() {
            return store_area;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getCategoryid() {
            return categoryid;
        }

        public String getTel() {
            return tel;
        }

        public String getService() {
            return service;
        }

        public String getService_more() {
            return service_more;
        }

        /**
         * Returned as the raw text, for example "09:00-22:00". The start and end are not split or
         * checked here.
         */
        public String getBusinessHours() {
            return businessHours;
        }

        /**
         * Returns the state code, not a boolean: 0 未上架, 1 已上架, 2 已下架.
         */
        public int isIs_online() {
            return is_online;
        }

        /**
         * Kept as the text "0" or "1", so compare it with equals rather than as a number. This
         * differs from is_online, which is an int.
         */
        public String getIs_show() {
            return is_show;
        }
    }
}

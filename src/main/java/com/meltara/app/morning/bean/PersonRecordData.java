/*
 * Holds one member's recharge and consumption records from a Gson reply. Each DataEntity gives an
 * order number, an amount, a numeric type, day and weekday strings, and the member's name and head
 * image.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个会员的充值/消费记录 (Gson).
 * {"result":200,"msg":"","data":[{"orderNo":"","money":"","type":1,"day":"","week":"","realName":"","headImg":""}]}
 */
public class PersonRecordData {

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

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /** 订单号 */
        private String orderNo;
        /** 金额 */
        private String money;
        /** 类型 */
        private int type;
        /** 日期 */
        private String day;
        /** 星期 */
        private String week;
        /** 名字 */
        private String realName;
        /** 头像 */
        private String headImg;

        public String getOrderNo() {
            return orderNo;
        }

        public String getMoney() {
            return money;
        }

        /**
         * The type is returned as sent; nothing here names its values or turns it into text.
         */
        public int getType() {
            return type;
        }

        /**
         * day and week arrive as separate strings, so nothing here derives the weekday from the
         * date.
         */
        public String getDay() {
            return day;
        }

        public String getWeek() {
            return week;
        }

        public String getRealName() {
            return realName;
        }

        public String getHeadImg() {
            return headImg;
        }
    }
}

/*
 * Holds the parsed list of orders that used one red packet: a result code, a message, the revenue
 * total as text and one DataBean per order. Gson fills fields by name, so field names must keep
 * their JSON keys.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用某红包的订单列表 (Gson).
 * {"result":200,"msg":"","total":"0.00","data":[{"id":1,"week":"","day":"","order_price":"0.00",
 * "nickName":"","typeString":"","type":1,"headImg":""}]}
 */
public class RedPacketInfoData {

    private int result;
    private String msg;
    /** 营收 */
    private String total;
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

    /**
     * Text, not a number; parse it before comparing or adding.
     */
    public String getTotal() {
        return total;
    }

    /**
     * Returns the held list itself, so changes made by a caller show up here.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * One order row. Week and day come as ready-made text, and type decides what kind of picture
     * headImg is.
     */
    public static class DataBean {
        /** 订单ID */
        private int id;
        /** 星期 */
        private String week;
        /** 日期 */
        private String day;
        /** 订单金额, a decimal number as text */
        private String order_price;
        /** 昵称 */
        private String nickName;
        /** 类型名 */
        private String typeString;
        /** 1-3 用户头像, 4-7 来源图标 */
        private int type;
        /** 头像 */
        private String headImg;

        public int getId() {
            return id;
        }

        public String getWeek() {
            return week;
        }

        public String getDay() {
            return day;
        }

        /**
         * Text such as "0.00"; parse it before summing several orders.
         */
        public String getOrder_price() {
            return order_price;
        }

        public String getNickName() {
            return nickName;
        }

        public String getTypeString() {
            return typeString;
        }

        /**
         * No check is made here, so a value outside the ranges noted on the field is passed
         * through unchanged.
         */
        public int getType() {
            return type;
        }

        public String getHeadImg() {
            return headImg;
        }
    }
}

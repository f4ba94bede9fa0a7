/*
 * Holds one member-list reply as Gson fills it. result and msg describe the call, and data carries
 * one DataBean per member with card number, name, head image address and balance. There are only
 * getters, so values are set by deserialisation alone.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员列表 (Gson).
 * {"result":200,"msg":"","data":[{"memberCardNo":"","memberName":"","headUrl":"","totalAmount":"0.00"}]}
 */
public class AllMemberBean {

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
     * Every field, the balance included, is a String, so a value such as "0.00" keeps its two
     * decimals exactly as sent.
     */
    public static class DataBean {
        /** 会员卡号 */
        private String memberCardNo;
        /** 会员名 */
        private String memberName;
        /** 头像地址 */
        private String headUrl;
        /** 会员卡余额 */
        private String totalAmount;

        public String getMemberCardNo() {
            return memberCardNo;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getTotalAmount() {
            return totalAmount;
        }
    }
}

/*
 * Holds one page of member-service orders plus four counts sent in the same reply, so the badge
 * totals and the list arrive together. Each DataBean carries display-ready status text and colour
 * next to the numeric status. Every value is set by Gson only.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员服务订单 (Gson), with the per-status totals for the tab badges.
 * {"result":200,"msg":"","total_count":0,"wait_count":0,"refund_count":0,"complete_count":0,
 *  "data":[{"headimgurl":"","username":"","create_time":"","money":"10.00","statusText":"等待到店",
 *  "statusColor":"#FF5D62","status":0}]}
 */
public class OrderServiceData {

    private int result;
    private String msg;
    /** 全部订单数 */
    private int total_count;
    /** 等待到店数 */
    private int wait_count;
    /** 已退款数 */
    private int refund_count;
    /** 已完成数 */
    private int complete_count;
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

    public int getTotal_count() {
        return total_count;
    }

    public int getWait_count() {
        return wait_count;
    }

    public int getRefund_count() {
        return refund_count;
    }

    public int getComplete_count() {
        return complete_count;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /** 用户头像 */
        private String headimgurl;
        /** 用户名 */
        private String username;
        /** 下单时间 */
        private String create_time;
        /** 金额 */
        private String money;
        /** 状态文字 */
        private String statusText;
        /** 状态颜色, "#RRGGBB" */
        private String statusColor;
        /** 0 等待到店, 1 已完成, 2 已退款 */
        private int status;

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getUsername() {
            return username;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getMoney() {
            return money;
        }

        public String getStatusText() {
            return statusText;
        }

        /**
         * The colour arrives from the server together with statusText, so nothing here maps status
         * numbers to colours.
         */
        public String getStatusColor() {
            return statusColor;
        }

        public int getStatus() {
            return status;
        }
    }
}

/*
 * Holds a member's consumption records from a Gson reply. result and msg describe the call, and
 * data lists DataEntity items with card number, amount, order number, payment status and time.
 */
package com.meltara.app.morning.bean;

import java.util.List;

/**
 * 会员消费记录 (Gson).
 * {"result":200,"msg":"","data":[{"cardNo":"","money":"","orderNo":"","status":1,"time":""}]}
 */
public class Member {

    private int result;
    private String msg;
    /**
     * Unlike most list beans here, data has no default, so a reply without "data" leaves it null.
     */
    private List<DataEntity> data;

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
        /** 会员卡号 */
        private String cardNo;
        /** 消费金额 */
        private String money;
        /** 订单号 */
        private String orderNo;
        /** 1 已支付, 其他 未支付 */
        private int status;
        /** 时间 */
        private String time;

        public String getCardNo() {
            return cardNo;
        }

        public String getMoney() {
            return money;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public int getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }
    }
}

/*
 * Holds the parsed home-page red packet reply: a result code and message, three summary figures
 * kept as text, and one DataEntity per red packet. Gson fills the private fields by name, so each
 * field name must match its JSON key exactly. The class exposes getters only.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页红包列表 (Gson).
 * {"result":200,"msg":"","receive_num":"0","use_num":"0","revenue":"0.00",
 *  "data":[{"id":1,"num":10,"useNum":0,"discount_amount":"5","minimum":"50","status":1,"create_time":""}]}
 */
public class RedPacketData {

    /**
     * Reply status code. It stays 0 when the key is absent, because the field keeps its default.
     */
    private int result;
    private String msg;
    /** 投放(领取)数 */
    private String receive_num;
    /** 转化(使用)数 */
    private String use_num;
    /** 营收 */
    private String revenue;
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
     * Summary figures arrive as text, so callers must parse them before doing any arithmetic.
     */
    public String getReceive_num() {
        return receive_num;
    }

    public String getUse_num() {
        return use_num;
    }

    public String getRevenue() {
        return revenue;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes this object.
     */
    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One red packet. Its counts are ints, unlike the text counts at the top level.
     */
    public static class DataEntity {
        /** 红包ID */
        private int id;
        /** 领取数 */
        private int num;
        /** 使用数 */
        private int useNum;
        /** 红包金额 */
        private String discount_amount;
        /** 最低消费 */
        private String minimum;
        /** 状态 */
        private int status;
        /** 创建时间 */
        private String create_time;

        public int getId() {
            return id;
        }

        public int getNum() {
            return num;
        }

        public int getUseNum() {
            return useNum;
        }

        public String getDiscount_amount() {
            return discount_amount;
        }

        public String getMinimum() {
            return minimum;
        }

        public int getStatus() {
            return status;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}

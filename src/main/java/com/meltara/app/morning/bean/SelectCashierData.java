package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银员列表, grouped by the first letter of the name (Gson).
 * {"result":200,"msg":"","data":[{"pinyin":"a","data":[{"id":1,"real_name":""}]}]}
 */
public class SelectCashierData {

    private int result;
    private String msg;
    /**
     * Starts empty, so a reply without "data" gives no groups.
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

    public static class DataBean {
        /** 拼音首字母 */
        private String pinyin;
        /**
         * Starts empty, so a group without "data" gives only its title row.
         */
        private List<CashierBean> data = new ArrayList<>();

        public String getPinyin() {
            return pinyin;
        }

        public List<CashierBean> getData() {
            return data;
        }

        public static class CashierBean {
            /** 收银员ID */
            private int id;
            /** 收银员名 */
            private String real_name;

            public int getId() {
                return id;
            }

            public String getReal_name() {
                return real_name;
            }
        }
    }
}

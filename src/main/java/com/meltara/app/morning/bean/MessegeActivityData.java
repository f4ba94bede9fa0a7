/*
 * Holds the activity-message reply, which carries two parts instead of one data field: a single
 * member object of type MemberBean and a list random of RandomBean. Both start as non-null values,
 * so when the reply omits them, getMember and getRandom still return objects. The member's own
 * fields may still be null.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动消息 (Gson).
 * {"result":200,"msg":"",
 *  "member":{"id":"","time":"","title":"","title_week":"","title_wx":"","descriptions":"","day_time":""},
 *  "random":[{"id":"","time":"","title":"","title_max":"","title_wx":"","descriptions":"","stores":""}]}
 */
public class MessegeActivityData {

    private int result;
    private String msg;
    /**
     * Starts as an empty entry (null id), so a reply without "member" adds no member row.
     */
    private MemberBean member = new MemberBean();
    /**
     * Starts empty, so a reply without "random" adds no rows.
     */
    private List<RandomBean> random = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public MemberBean getMember() {
        return member;
    }

    public List<RandomBean> getRandom() {
        return random;
    }

    /** 新人有券 */
    public static class MemberBean {
        /** 活动Id */
        private String id;
        /** 有效周期 */
        private String time;
        /** 活动标题 */
        private String title;
        /** 活动周期 */
        private String title_week;
        /** 微信公众号id */
        private String title_wx;
        /** 活动描述 */
        private String descriptions;
        /** 与门店有效时间下的比例 */
        private String day_time;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_week() {
            return title_week;
        }

        public String getTitle_wx() {
            return title_wx;
        }

        public String getDescriptions() {
            return descriptions;
        }

        public String getDay_time() {
            return day_time;
        }
    }

    /** 不限门店套餐 */
    public static class RandomBean {
        /** 活动Id */
        private String id;
        /** 有效周期 */
        private String time;
        /** 活动标题 */
        private String title;
        /**
         * RandomBean has title_max where MemberBean has title_week. The other shared names match
         * field for field, so code that handles both types must tell them apart on this one.
         */
        private String title_max;
        /** 微信公众号id */
        private String title_wx;
        /** 活动描述 */
        private String descriptions;
        /** 门店数据 */
        private String stores;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_max() {
            return title_max;
        }

        public String getTitle_wx() {
            return title_wx;
        }

        public String getDescriptions() {
            return descriptions;
        }

        /**
         * stores is a single string, not a list, so any split into separate stores is left to the
         * reader.
         */
        public String getStores() {
            return stores;
        }
    }
}

/*
 * Holds a list of member activities from a Gson reply. Each DataEntity carries an id, a numeric
 * type, a name, content and three time strings. Fields are set only by deserialisation and read
 * through getters.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员活动列表 (Gson).
 * {"result":200,"msg":"","data":[{"activityId":1,"activityType":1,"activityName":"","activityContent":"",
 * "activityCreateTime":"","startTime":"","endTime":""}]}
 */
public class MemberActivityBean {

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

    /**
     * The times are kept as the strings sent, so no date parsing or time zone handling applies
     * here.
     */
    public static class DataEntity {
        /** 活动ID */
        private int activityId;
        /** 1 充值返现, 2 消费返现, 3 激活赠送, 4 推荐奖励 */
        private int activityType;
        /** 活动名 */
        private String activityName;
        /** 活动内容 */
        private String activityContent;
        /** 创建时间 */
        private String activityCreateTime;
        /** 开始时间 */
        private String startTime;
        /** 结束时间 */
        private String endTime;

        public int getActivityId() {
            return activityId;
        }

        /**
         * Values outside those listed in the field note are returned unchanged; nothing here maps
         * the type to text.
         */
        public int getActivityType() {
            return activityType;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getActivityContent() {
            return activityContent;
        }

        public String getActivityCreateTime() {
            return activityCreateTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}

/*
 * Holds the system-notice reply as Gson fills it. result and msg describe the call, and data lists
 * DataEntity items, each with an id, title, content and publish time, all as strings.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统公告 (Gson).
 * {"result":200,"msg":"","data":[{"id":"","title":"","content":"","createTime":""}]}
 */
public class MessegeNoticeData {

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
        /** 公告ID */
        private String id;
        /** 标题 */
        private String title;
        /** 内容 */
        private String content;
        /** 发布时间 */
        private String createTime;

        /**
         * The id is a String here, so ids are compared with equals rather than ==.
         */
        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}

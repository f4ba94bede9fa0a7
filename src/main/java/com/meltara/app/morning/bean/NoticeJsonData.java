package com.meltara.app.morning.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表 (Gson).
 * {"result":200,"msg":"","data":[{"content":"","createTime":"","stores":[{"name":""}]}]}
 */
public class NoticeJsonData {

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
        /** 公告内容 */
        private String content;
        /** 发布时间 */
        private String createTime;
        /**
         * 适用门店. Typed, so Gson builds StoresEntity objects; may be null when the reply has no
         * "stores".
         */
        private List<StoresEntity> stores;

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public List<StoresEntity> getStores() {
            return stores;
        }

        public static class StoresEntity {
            /** 门店名 */
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}

package com.meltara.app.morning.bean;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送历史 (Gson).
 * {"result":200,"msg":"","data":[{"id":1,"storeName":"","discribe":"","title":"","pic":"","status":0,
 * "messageType":1}]}
 */
public class PushJsonData {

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
        /** 消息ID */
        private int id;
        /** 门店名 */
        private String storeName;
        /** 描述 */
        private String discribe;
        /** 标题 */
        private String title;
        /** 图片 */
        private String pic;
        /** 0 待审核, 1 已通过审核, 2 已送达 */
        private int status;
        /** 1 推送, 2 红包 */
        private int messageType;

        public int getId() {
            return id;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getDiscribe() {
            return discribe;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public int getStatus() {
            return status;
        }

        public int getMessageType() {
            return messageType;
        }

        /**
         * Label for the review state, as in PushData; any other state gives an empty string.
         */
        public String getText() {
            String text = "";
            if (status == 0) {
                text = "待审核";
            } else if (status == 1) {
                text = "通过审核";
            } else if (status == 2) {
                text = "已送达";
            }
            return text;
        }

        /**
         * Only state 0 gets grey text; every other value gets white.
         */
        public int getTextColor() {
            int color = Color.WHITE;
            if (status == 0) {
                color = 0xFFA2A2A2;
            }
            return color;
        }

        /**
         * Unknown states fall back to opaque white.
         */
        public int getTextBackground() {
            int background = 0xFFFFFFFF;
            if (status == 0) {
                background = 0xFFE5E5E5;
            } else if (status == 1) {
                background = 0xFF61BF6F;
            } else if (status == 2) {
                background = 0xFFF2972C;
            }
            return background;
        }
    }
}

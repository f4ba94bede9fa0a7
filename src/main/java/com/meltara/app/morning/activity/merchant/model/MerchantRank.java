package com.meltara.app.morning.activity.merchant.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the URL_MERCHANT_TOP reply (商家动态):
 * {"result":200,"msg":"","dynamicList":[{"mark":"1","text":"..."}],"rankList":["store",...]}.
 * result and msg are read from the raw JSON by the caller, not through this model.
 * mark is a numeric string (1 会员, 2 活动, 3 充值, 4 消费) that VerticalScrollerLayout parses.
 */
public class MerchantRank {

    private List<DynamicListBean> dynamicList;
    private List<String> rankList;

    /**
     * Never null: a reply without the key gives an empty list. The list is mutable, because
     * VerticalScrollerLayout.initData appends to it.
     */
    public List<DynamicListBean> getDynamicList() {
        if (dynamicList == null) {
            dynamicList = new ArrayList<DynamicListBean>();
        }
        return dynamicList;
    }

    /**
     * Store names in rank order; never null.
     */
    public List<String> getRankList() {
        if (rankList == null) {
            rankList = new ArrayList<String>();
        }
        return rankList;
    }

    public static class DynamicListBean {
        private String mark;
        private String text;

        public String getMark() {
            return mark;
        }

        public String getText() {
            return text;
        }
    }
}

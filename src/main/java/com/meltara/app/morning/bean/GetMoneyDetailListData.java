/*
 * Title and message pair for one row of a withdrawal detail list, both set at construction.
 */
package com.meltara.app.morning.bean;

/**
 * 提现详情列表信息
 *
 */

public class GetMoneyDetailListData {

    /** 列表标题 */
    public String title;
    /** 列表内容 */
    public String msg;

    public GetMoneyDetailListData(String title, String msg) {
        super();
        this.title = title;
        this.msg = msg;
    }

}

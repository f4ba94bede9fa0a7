/*
 * Message category entry with a name, a count and a type code from 1 to 6; getImageId turns the
 * code into its icon.
 */
package com.meltara.app.morning.bean;

import com.meltara.app.morning.R;

public class MessegeListData {

    /** 生活圈 */
    public static final int LIFE_CIRCL = 1;
    /** 退款 */
    public static final int RETURN_MONEY = 2;
    /** 门店 */
    public static final int Q_CODE = 3;
    /** 提现 */
    public static final int TI_XIAN = 4;
    /** 公告 */
    public static final int NORICE = 5;
    /** 推送 */
    public static final int PUSH = 6;

    /** 名字 */
    public String name;
    /** 数字 */
    public int number;
    /** 种类 */
    public int type;

    public MessegeListData(String name, int number, int type) {
        super();
        this.name = name;
        this.number = number;
        this.type = type;
    }

    /** 获取消息图标ID */
    public int getImageId() {
        int id = 0;

        // Each code from 1 to 6 has its own icon; for example, TI_XIAN (4) gives messege_tixian.
        // Any other code falls to default and returns 0, which Android treats as no resource.
        switch (type) {
            case LIFE_CIRCL:
                id = R.drawable.messege_shenghuo;
                break;
            case RETURN_MONEY:
                id = R.drawable.messege_tuikuan;
                break;
            case Q_CODE:
                id = R.drawable.messege_mendian;
                break;
            case TI_XIAN:
                id = R.drawable.messege_tixian;
                break;
            case NORICE:
                id = R.drawable.messege_notice;
                break;
            case PUSH:
                id = R.drawable.messege_push;
                break;

            default:
                break;
        }

        return id;
    }

}

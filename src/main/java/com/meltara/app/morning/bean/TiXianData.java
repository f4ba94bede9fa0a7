/*
 * Record with a status code plus getters that turn it into a label and an ARGB colour; isRead is a
 * separate flag.
 */
package com.meltara.app.morning.bean;

import android.graphics.Color;

//status	0:提现处理中 1:提现成功 2:提现失败 3:提现退款
public class TiXianData {
    public String title;
    public String money;
    public String time;
    public int status;// 0:提现处理中 1:提现成功 2:提现失败 3:提现退款
    public String tradeNo;
    public boolean isRead;// 是否已读过

    /**
     * Codes outside 0 to 3 match no case and return an empty string.
     */
    public String getStatusString() {
        String text = "";
        switch (this.status) {
            case 0:
                text = "处理中";
                break;
            case 1:
                text = "提现成功";
                break;
            case 2:
                text = "提现失败";
                break;
            case 3:
                text = "提现退款";
                break;
        }
        return text;
    }

    /**
     * Each known code has its own colour; unknown codes keep Color.WHITE.
     */
    public int getStatusColor() {
        int color = Color.WHITE;
        switch (this.status) {
            case 0:
                color = 0xFF5BBB01;
                break;
            case 1:
                color = 0xFFFC531F;
                break;
            case 2:
                color = 0xFF8D8D8D;
                break;
            case 3:
                color = 0xFFF35353;
                break;
        }
        return color;
    }
}

/*
 * Serializable refund record whose getters turn the raw time and the refundStatus code into
 * display text and a colour.
 */
package com.meltara.app.morning.bean;

import com.meltara.app.morning.util.MyUtil;

import java.io.Serializable;

public class ReturnMoneyData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String refundName, buyerEmail;
    public String orderNo, refundPrice;
    public int refundStatus;//1、待退款 2、已拒绝 3、已退款
    public int type;
    public String time, content;
    public String refundContent;//退款原因
    public int imageId;

    /**
     * The local time shadows the field, so this.time is the raw input to MyUtil.getFormatTime and
     * the local carries its result into MyUtil.getStandradTime.
     */
    public String getTime() {
        String time = MyUtil.getFormatTime(this.time, "yyyy-MM-dd HH:mm:ss");
        return MyUtil.getStandradTime(time);
    }

    /**
     * Codes other than 1 to 3 give an empty string.
     */
    public String getRefundStatus() {
        String string = "";
        switch (this.refundStatus) {
            case 1:
                string = "待退款";
                break;
            case 2:
                string = "已拒绝";
                break;
            case 3:
                string = "已退款";
                break;
            default:
                break;
        }
        return string;
    }

    /**
     * Only status 1 gets its own colour; refused, refunded and unknown codes all share the other
     * one.
     */
    public int getRefundStatusColor() {
        int color;
        if (this.refundStatus == 1) {
            color = 0xFFF74C31;
        } else {
            color = 0xFF929292;
        }
        return color;
    }
}

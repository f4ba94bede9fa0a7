/*
 * Binds member consumption records into rows showing card number, amount, order number, time and a
 * status text with its matching color. Status 1 shows "已支付" in green and any other value shows
 * "未支付" in red.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.Member;

import java.util.List;

public class ConsumeAdaper extends CommonAdapter<Member.DataEntity> {

    public ConsumeAdaper(Context context, List<Member.DataEntity> datas) {
        super(context, datas, R.layout.member_consume_lv_item);
    }

    @Override
    public void convert(ViewHolder holder, Member.DataEntity bean) {
        holder.setText(R.id.member_consume_lv_item_num,"卡号:"+bean.getCardNo());
        holder.setText(R.id.member_consume_lv_item_money,"消费:"+bean.getMoney());
        holder.setText(R.id.member_lv_item_orderNum,bean.getOrderNo());
        // Only status 1 counts as paid, and the same test picks the color so text and color always
        // match.
        holder.setText(R.id.member_lv_item_order_status,bean.getStatus() == 1 ? "已支付" : "未支付");
        holder.setBackgroundColor(R.id.member_lv_item_order_status,bean.getStatus() == 1 ? "#60BE6E" : "#FA6C51");
        holder.setText(R.id.member_consume_lv_item_time,bean.getTime());
    }
}

/*
 * Fills each item_home_red_money row from one red-packet entry, with fixed Chinese labels wrapped
 * around the numbers.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.RedPacketData;

import java.util.List;

/**
 * Home red packets: amount, minimum spend, received and used counts, and creation time.
 */
public class HomeRedMoneyAdapter extends CommonAdapter<RedPacketData.DataEntity> {

    public HomeRedMoneyAdapter(Context context, List<RedPacketData.DataEntity> lists) {
        super(context, lists, R.layout.item_home_red_money);
    }

    @Override
    public void convert(ViewHolder viewHolder, RedPacketData.DataEntity item) {
        // The discount amount is set exactly as the entry holds it, with no currency sign added.
        viewHolder.setText(R.id.moneyTextView, item.getDiscount_amount());
        // The minimum is wrapped as a spend threshold, so a minimum of 50 reads "满50元可用".
        viewHolder.setText(R.id.minimumTextView, "满" + item.getMinimum() + "元可用");
        viewHolder.setText(R.id.receiveTextView, "已领取 " + item.getNum());
        viewHolder.setText(R.id.useTextView, "已使用 " + item.getUseNum());
        viewHolder.setText(R.id.timeTextView, item.getCreate_time());
    }
}

package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.LifeCircleData;

import java.util.List;

/**
 * Life-circle payment messages: title, amount and time, in the same row layout as the store-code
 * messages.
 */
public class LifeCircleAdapter extends CommonAdapter<LifeCircleData> {

    public LifeCircleAdapter(Context context, List<LifeCircleData> lists) {
        super(context, lists, R.layout.code_message_lv_item);
    }

    @Override
    public void convert(ViewHolder viewHolder, LifeCircleData item) {
        viewHolder.setText(R.id.code_title, item.title);
        viewHolder.setText(R.id.code_money, item.money);
        viewHolder.setText(R.id.code_time, item.time);
    }
}

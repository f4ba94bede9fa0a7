/*
 * Binds each NoticeData to an item_notice row. The name goes into the content text and the time
 * into the time text. The shops list becomes one line: it starts with "发布门店：" and the shop names
 * are joined with "、".
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.NoticeData;

import java.util.List;

/**
 * Past notices: content, time, and the stores it was sent to (hidden when there are none).
 */
public class NoticeAdapter extends CommonAdapter<NoticeData> {

    public NoticeAdapter(Context context, List<NoticeData> lists) {
        super(context, lists, R.layout.item_notice);
    }

    @Override
    public void convert(ViewHolder viewHolder, NoticeData item) {
        viewHolder.setText(R.id.notice_content, item.name);
        viewHolder.setText(R.id.notice_time, item.time);
        TextView shops = viewHolder.getView(R.id.notice_shops);
        if (item.shops == null || item.shops.isEmpty()) {
            shops.setVisibility(View.GONE);
        } else {
            shops.setText("发布门店：" + TextUtils.join("、", item.shops));
            // VISIBLE has to be set again here because a recycled row may still be GONE from a
            // notice that had no shops.
            shops.setVisibility(View.VISIBLE);
        }
    }
}

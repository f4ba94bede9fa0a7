/*
 * Binds each system-notice entry into an item_messege_notice row, copying the title, content and
 * creation time straight into their text views with no formatting.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.MessegeNoticeData;

import java.util.List;

/**
 * System notices: title, content and publish time.
 */
public class MessegeNoticeAdapter extends CommonAdapter<MessegeNoticeData.DataEntity> {

    public MessegeNoticeAdapter(Context context, List<MessegeNoticeData.DataEntity> lists) {
        super(context, lists, R.layout.item_messege_notice);
    }

    @Override
    public void convert(ViewHolder viewHolder, MessegeNoticeData.DataEntity item) {
        viewHolder.setText(R.id.title, item.getTitle());
        viewHolder.setText(R.id.content, item.getContent());
        // The time string is shown exactly as the entry holds it.
        viewHolder.setText(R.id.time, item.getCreateTime());
    }
}

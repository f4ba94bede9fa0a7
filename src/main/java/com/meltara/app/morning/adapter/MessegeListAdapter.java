/*
 * Binds each message category into an item_messege_list row. The icon comes from getImageId, and
 * the unread badge shows only for a positive count.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.MessegeListData;

import java.util.List;

/**
 * Message categories: icon by type, name, and the unread number when it is above 0.
 */
public class MessegeListAdapter extends CommonAdapter<MessegeListData> {

    public MessegeListAdapter(Context context, List<MessegeListData> lists) {
        super(context, lists, R.layout.item_messege_list);
    }

    @Override
    public void convert(ViewHolder viewHolder, MessegeListData item) {
        viewHolder.setImageRes(R.id.img, item.getImageId());
        viewHolder.setText(R.id.name, item.name);
        TextView number = viewHolder.getView(R.id.number);
        // Both branches set the visibility, so a row view bound again never keeps an earlier
        // badge. A count of 0 or below hides the badge, while 3 shows "3".
        if (item.number > 0) {
            number.setText(String.valueOf(item.number));
            number.setVisibility(View.VISIBLE);
        } else {
            number.setVisibility(View.GONE);
        }
    }
}

/*
 * Lists stores in the store_list_lv_item layout, showing the name, the area and a status badge
 * whose text, colour and background follow the is_online code.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.StoreListData;

import java.util.List;

public class StoreListAdapter extends CommonAdapter<StoreListData.DataEntity> {


    public StoreListAdapter(Context context, List<StoreListData.DataEntity> mDatas) {
        super(context, mDatas, R.layout.store_list_lv_item);
    }

    @Override
    public void convert(ViewHolder viewHolder, StoreListData.DataEntity t) {
        viewHolder.setText(R.id.store_name, t.getStore_name());
        viewHolder.setText(R.id.store_address, t.getStore_area());
        TextView textView = viewHolder.getView(R.id.store_status);
        // Codes 0 (not yet listed) and 2 (taken down) share grey text and a grey background, and
        // code 1 (listed) gets white text. Any other code matches no branch, so a recycled view
        // keeps the previous row's badge.
        if (t.isIs_online() == 0) {

            textView.setText("未上架");
            textView.setTextColor(0xffa8a8a8);
            textView.setBackgroundResource(R.drawable.bg_shape_store_status_grey);
        } else if (t.isIs_online() == 1) {
            textView.setText("已上架");
            textView.setTextColor(0xffffffff);
            textView.setBackgroundResource(R.drawable.bg_shape_store_status);
        } else if (t.isIs_online() == 2) {
            textView.setText("已下架");
            textView.setTextColor(0xffa8a8a8);
            textView.setBackgroundResource(R.drawable.bg_shape_store_status_grey);
        }
    }
}

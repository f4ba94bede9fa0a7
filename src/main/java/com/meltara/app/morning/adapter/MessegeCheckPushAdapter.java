/*
 * Puts each notice string unchanged into the text view of an item_messege_check_push row. The
 * adapter keeps no state beyond what CommonAdapter holds.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;

import java.util.List;

/**
 * Push review notices, one text per row.
 */
public class MessegeCheckPushAdapter extends CommonAdapter<String> {

    public MessegeCheckPushAdapter(Context context, List<String> lists) {
        super(context, lists, R.layout.item_messege_check_push);
    }

    @Override
    public void convert(ViewHolder viewHolder, String item) {
        viewHolder.setText(R.id.text, item);
    }
}

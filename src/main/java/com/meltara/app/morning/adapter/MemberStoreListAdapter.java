/*
 * Shows each store name string unchanged in the store_name view of item_member_store_list, one row
 * per list entry, with no formatting.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;

import java.util.List;

/**
 * Store names of a member activity, one per row.
 */
public class MemberStoreListAdapter extends CommonAdapter<String> {

    public MemberStoreListAdapter(Context context, List<String> lists) {
        super(context, lists, R.layout.item_member_store_list);
    }

    @Override
    public void convert(ViewHolder viewHolder, String item) {
        viewHolder.setText(R.id.store_name, item);
    }
}

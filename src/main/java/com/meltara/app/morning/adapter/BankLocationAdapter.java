/*
 * Binds bank entries into a list with pinned section headers. Each item's item_type is its view
 * type: 0 uses the title layout and is pinned, and other values use the plain row layout. getView
 * picks the layout by type before convert fills it. The list view can then hold type-0 rows as
 * headers while scrolling.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.BankListData;
import com.meltara.app.morning.view.PinnedSectionListView;

import java.util.List;

public  class BankLocationAdapter extends CommonAdapter<BankListData> implements PinnedSectionListView.PinnedSectionListAdapter{

    /**
     * 设置字体大小
     */
    public float textSize = 18f;
    /**
     * Returned as the view type count, so every item_type must be 0 or 1 for Android's range check
     * on view types.
     */
    public final int ITEM_COUNT =2;
    public BankLocationAdapter(Context context, List<BankListData> datas) {
        super(context, datas, R.layout.layout_change_bank_list_item);
    }
    private int titleLayout =  R.layout.layout_change_bank_list_item_title;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is chosen per position so title and row views are never mixed in recycling.
        final ViewHolder holder = ViewHolder.get(mContext, position, convertView,
                parent, getItemViewType(position) == 0 ? titleLayout : mLayoutId);
        convert(holder, getItem(position));
        return holder.getmConvertView();
    }

    @Override
    public void convert(ViewHolder holder, BankListData bean) {
        if(bean.item_type == 0 ){
            //设置标题
            holder.setText(R.id.tv, bean.name);
        }else{
            holder.setText(R.id.tv,bean.name);
            // Set on every bind so recycled rows lose an old highlight.
            holder.getmConvertView().setBackground(new ColorDrawable(bean.isSearch? -196727:-1));
            holder.getView(R.id.img).setVisibility(bean.before ? View.VISIBLE:View.GONE);
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only title rows (type 0) stay pinned at the top while scrolling.
        return viewType == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).item_type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }
}

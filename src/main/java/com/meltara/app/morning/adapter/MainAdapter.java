/*
 * Supplies HorizontalView with one item_main cell per HorizontalBean, setting the cell's image
 * resource and its label from the bean.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.HorizontalBean;

import java.util.List;

/**
 * Home menu strip (收钱 / 付款): one icon with its label per HorizontalBean.
 */
public class MainAdapter extends HorizontalViewBaseAdapter {

    private Context mContext;
    private List<HorizontalBean> mLists;

    public MainAdapter(Context context, List<HorizontalBean> lists) {
        this.mContext = context;
        this.mLists = lists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the strip shows no items. getItem is only valid for
        // positions below this count.
        return mLists == null ? 0 : mLists.size();
    }

    @Override
    public HorizontalBean getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is fixed here rather than passed in, and convertView is handed on to
        // ViewHolder.get together with the position.
        ViewHolder viewHolder = ViewHolder.get(mContext, position, convertView, parent, R.layout.item_main);
        HorizontalBean item = getItem(position);
        viewHolder.setImageRes(R.id.img, item.img);
        viewHolder.setText(R.id.text, item.value);
        return viewHolder.getmConvertView();
    }
}

/*
 * Subclasses supply only convert. getView gets a holder for mLayoutId from ViewHolder.get, lets
 * convert fill it with the item at that position, and returns the holder's view.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * HorizontalView adapter over a List of T, each item inflated from mLayoutId through ViewHolder and
 * bound in convert.
 */
public abstract class HorizontalViewCommonAdapter<T> extends HorizontalViewBaseAdapter {

    protected Context mContext;
    protected List<T> mLists;
    protected int mLayoutId;

    public HorizontalViewCommonAdapter(Context context, List<T> lists, int layoutId) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing. A list that
        // is passed in is kept by reference, so later changes to it show up on the next redraw.
        this.mLists = lists == null ? new ArrayList<T>() : lists;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public T getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, position, convertView, parent, mLayoutId);
        convert(viewHolder, getItem(position));
        return viewHolder.getmConvertView();
    }

    public abstract void convert(ViewHolder viewHolder, T item);
}

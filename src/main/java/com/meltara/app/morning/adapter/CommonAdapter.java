package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a List of T: every item is inflated from mLayoutId through ViewHolder and bound
 * in convert. Subclasses may override getView to pick another layout per item.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mLists;
    protected int mLayoutId;
    /** Holder of the item bound last. */
    protected ViewHolder viewHolder;

    public CommonAdapter(Context context, List<T> lists, int layoutId) {
        this.mContext = context;
        this.mLists = lists == null ? new ArrayList<T>() : lists;
        this.mLayoutId = layoutId;
    }

    /**
     * Starts with an empty list of its own; fill it through getList().
     */
    public CommonAdapter(Context context, int layoutId) {
        this(context, new ArrayList<T>(), layoutId);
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = ViewHolder.get(mContext, position, convertView, parent, mLayoutId);
        convert(viewHolder, getItem(position));
        return viewHolder.getmConvertView();
    }

    public abstract void convert(ViewHolder viewHolder, T item);

    /** The list the adapter shows; changes to it show after notifyDataSetChanged. */
    public List<T> getList() {
        return mLists;
    }

    /**
     * Shows lists (which may be the list already held) and redraws.
     */
    public void onDateChange(List<T> lists) {
        this.mLists = lists == null ? new ArrayList<T>() : lists;
        notifyDataSetChanged();
    }

    /**
     * Redraws, and shows noDataView as a header of listView only while the list is empty.
     */
    public void notifyDataSetChanged(ListView listView, View noDataView) {
        notifyDataSetChanged();
        if (listView == null || noDataView == null) {
            return;
        }
        listView.removeHeaderView(noDataView);
        if (mLists.isEmpty()) {
            listView.addHeaderView(noDataView, null, false);
        }
    }
}

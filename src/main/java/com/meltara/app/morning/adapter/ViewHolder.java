package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one inflated item view and caches its child views by id. The holder is kept as the item
 * view's tag, so a recycled view hands back the same holder.
 */
public class ViewHolder {

    private final SparseArray<View> mViews;
    private final View mConvertView;
    /** Layout the item view was inflated from; a recycled view of another layout is not reused. */
    private final int mLayoutId;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mViews = new SparseArray<View>();
        this.mLayoutId = layoutId;
        this.mPosition = position;
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Returns the holder of convertView when it was inflated from the same layout, updated to
     * position; otherwise inflates layoutId into a new holder.
     */
    public static ViewHolder get(Context context, int position, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.mLayoutId == layoutId) {
                holder.mPosition = position;
                return holder;
            }
        }
        return new ViewHolder(context, parent, layoutId, position);
    }

    /**
     * Finds a child view by id, caching it. Returns null when the layout has no such view.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    public View getmConvertView() {
        return mConvertView;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /** Position of the item this holder is currently bound to. */
    public int getPosition() {
        return mPosition;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** Text colour first, then the view id. */
    public ViewHolder setTextColor(int color, int viewId) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /** View id first, then the drawable. */
    public ViewHolder setImageRes(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /** Drawable first, then the view id. */
    public ViewHolder setImageResource(int resId, int viewId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /** Sets a drawable resource as the background of the view. */
    public ViewHolder setBackground(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    /** color is a string Color.parseColor accepts, such as "#60BE6E". */
    public ViewHolder setBackgroundColor(int viewId, String color) {
        View view = getView(viewId);
        view.setBackgroundColor(Color.parseColor(color));
        return this;
    }
}

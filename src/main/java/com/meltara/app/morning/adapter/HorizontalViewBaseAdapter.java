package com.meltara.app.morning.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of view.HorizontalView: it asks for the count and for each item's view, passing back the
 * view it got for that position before (or null the first time).
 */
public abstract class HorizontalViewBaseAdapter {

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(int position, View convertView, ViewGroup parent);
}

package com.meltara.app.morning.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made views: page i is views.get(i).
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mViews;
    private Context mContext;

    public ViewPagerAdapter(List<View> views, Context context) {
        this.mViews = views;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have one parent only; it may still sit in the pager from an earlier pass.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

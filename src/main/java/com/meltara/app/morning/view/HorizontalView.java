/*
 * Lays out item views supplied by an adapter side by side in a horizontally scrolling row, and
 * reports taps to an optional listener. setAdapter clears the row, asks the adapter for every
 * item, sizes each one to a share of the screen width and stores it in mConvertViews by position.
 * onChange later passes those stored views back to the adapter to rebind them, and getItemView
 * returns them.
 */
package com.meltara.app.morning.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.HorizontalViewBaseAdapter;

public class HorizontalView extends HorizontalScrollView {

    private Context mContext;
    private LinearLayout contain;
    /**
     * Holds the item views keyed by position 0..count-1; setAdapter fills it and onChange reuses
     * it.
     */
    private SparseArray<View> mConvertViews;
    private HorizontalViewBaseAdapter mAdapter;
    private IHorizontalViewListener listener;

    public HorizontalView(Context context) {
        this(context, null);
    }

    public HorizontalView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mConvertViews = new SparseArray<>();
        contain = new LinearLayout(context);
        addView(contain, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    public void setAdapter(HorizontalViewBaseAdapter adapter, int height) {
        contain.removeAllViews();
        this.mAdapter = adapter;
        final int viewlength = adapter.getCount();
        // Resets every slot to null, so the adapter builds fresh views instead of reusing views
        // from an earlier adapter.
        for (int i = 0; i < viewlength; i++) {
            mConvertViews.put(i, null);
        }
        // mContext must be an Activity for this cast.
        WindowManager windowManager = ((Activity) mContext)
                .getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int initViewCount;
        // At most screenCount items share the screen width. On a 1080 px display, 3 items get 360
        // px each, while 6 items get 270 px each and the row scrolls. With no items the full width
        // is used and the loop below adds nothing.
        if (screenCount > viewlength) {
            initViewCount = viewlength;
        } else {
            initViewCount = screenCount;
        }
        int clildWidth = initViewCount > 0 ? width / initViewCount : width;
        for (int i = 0; i < viewlength; i++) {
            final int position = i;
            final View view = mAdapter.getView(i, mConvertViews.get(i), contain);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onClick(position, view);
                    }
                }
            });
            view.setBackgroundResource(R.drawable.listview_selector_color);
            // setValueAt works by index. Here the index matches the position because keys
            // 0..count-1 were all put above and sort first.
            mConvertViews.setValueAt(i, view);
            contain.addView(view, clildWidth, height);
        }
    }

    public void setAdapter(HorizontalViewBaseAdapter adapter) {
        setAdapter(adapter, LayoutParams.WRAP_CONTENT);
    }

    private int screenCount = 4;


    public View getItemView(int position) {
        return mConvertViews.get(position);

    }

    /**
     * Rebinds in place. The adapter's return value is ignored, so the adapter must update the view
     * it is given. setAdapter must have run first.
     */
    public void onChange() {
        final int viewlength = mAdapter.getCount();
        for (int i = 0; i < viewlength; i++) {
            mAdapter.getView(i, mConvertViews.get(i), contain);
        }
    }


    public IHorizontalViewListener getListener() {
        return listener;
    }

    public void setListener(IHorizontalViewListener listener) {
        this.listener = listener;
    }

    public interface IHorizontalViewListener {
        public void onClick(int position, View view);
    }
}

package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.meltara.app.morning.R;

/**
 * Digit keys 1 to 9 of the amount keypad (position p is digit p + 1; zero, point and plus are
 * separate views). The three rows share the grid's height.
 */
public class GetMoneyKeyboardAdapter extends BaseAdapter {

    private static final int KEY_COUNT = 9;
    private static final int ROWS = 3;

    private Context mContext;
    private GridView mGridView;
    private Typeface mTypeface;

    public GetMoneyKeyboardAdapter(Context context, GridView gridView) {
        this.mContext = context;
        this.mGridView = gridView;
        try {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "font/ios.ttf");
        } catch (RuntimeException e) {
            // Without the font the keys keep the default typeface.
            mTypeface = null;
        }
        // Keys are first built before the grid has a height; rebuild them once it has one.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mGridView.getHeight() > 0) {
                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getCount() {
        return KEY_COUNT;
    }

    @Override
    public Integer getItem(int position) {
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, position, convertView, parent, R.layout.item_get_money_keyboard);
        TextView number = viewHolder.getView(R.id.keyboard_number);
        number.setText(String.valueOf(getItem(position)));
        if (mTypeface != null) {
            number.setTypeface(mTypeface);
        }
        // Once the grid has been laid out, each row takes a third of its height.
        int gridHeight = mGridView.getHeight() - mGridView.getPaddingTop() - mGridView.getPaddingBottom();
        if (gridHeight > 0) {
            int rowHeight = (gridHeight - mGridView.getVerticalSpacing() * (ROWS - 1)) / ROWS;
            View view = viewHolder.getmConvertView();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
            } else {
                params.height = rowHeight;
            }
            view.setLayoutParams(params);
        }
        return viewHolder.getmConvertView();
    }
}

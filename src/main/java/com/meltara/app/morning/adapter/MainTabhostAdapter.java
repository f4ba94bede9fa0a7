package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.MainTabhostData;

import java.util.List;

/**
 * Bottom tabs of the home screen. The selected tab shows its selected icon and green text; a tab
 * whose red count is above 0 shows the unread dot.
 */
public class MainTabhostAdapter extends CommonAdapter<MainTabhostData> {

    private static final int COLOR_SELECTED = Color.parseColor("#4CBF46");
    private static final int COLOR_NORMAL = Color.parseColor("#9E9E9E");

    public MainTabhostAdapter(Context context, List<MainTabhostData> lists) {
        super(context, lists, R.layout.item_main_tabhost);
    }

    @Override
    public void convert(ViewHolder viewHolder, MainTabhostData item) {
        ImageView img = viewHolder.getView(R.id.img);
        img.setImageBitmap(item.selected ? item.imgSelect : item.img);
        TextView text = viewHolder.getView(R.id.text);
        text.setText(item.text);
        text.setTextColor(item.selected ? COLOR_SELECTED : COLOR_NORMAL);
        viewHolder.getView(R.id.red_point).setVisibility(item.red > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the tab at index as the only selected one; -1 (or any index outside the tabs) leaves
     * none selected.
     */
    public void changeItem(int index) {
        for (int i = 0; i < mLists.size(); i++) {
            mLists.get(i).selected = i == index;
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the unread count of the tab at position; 0 hides its dot. An index outside the tabs is
     * ignored.
     */
    public void setUnreadMessage(int position, int num) {
        if (position < 0 || position >= mLists.size()) {
            return;
        }
        mLists.get(position).red = num;
        notifyDataSetChanged();
    }
}

package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.HomeIconData;

import java.util.List;

/**
 * Home function grid: icon and name per cell, plus a red dot on cells whose isHasShowPoint is set.
 * Filler cells (imageId 0, empty name) stay blank.
 */
public class HomeIconAdapter extends CommonAdapter<HomeIconData> {

    public HomeIconAdapter(Context context, List<HomeIconData> lists) {
        super(context, lists, R.layout.item_home_icon);
    }

    @Override
    public void convert(ViewHolder viewHolder, HomeIconData item) {
        ImageView img = viewHolder.getView(R.id.img);
        if (item.imageId != 0) {
            img.setImageResource(item.imageId);
            img.setVisibility(View.VISIBLE);
        } else {
            img.setImageDrawable(null);
            img.setVisibility(View.INVISIBLE);
        }
        viewHolder.setText(R.id.name, item.name);
        viewHolder.getView(R.id.point).setVisibility(item.isHasShowPoint ? View.VISIBLE : View.GONE);
    }
}

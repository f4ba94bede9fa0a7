package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.MainDataData;

import java.util.List;

/**
 * Overview figures on the home page (today, member balance, yesterday, ranking): icon, label and
 * value. The value view is R.id.numberTextView, which the overview reads directly to animate it.
 */
public class MainDataAdapter extends CommonAdapter<MainDataData> {

    public MainDataAdapter(Context context, List<MainDataData> lists) {
        super(context, lists, R.layout.item_main_data);
    }

    @Override
    public void convert(ViewHolder viewHolder, MainDataData item) {
        viewHolder.setImageRes(R.id.img, item.getImageResourceId());
        viewHolder.setText(R.id.nameTextView, item.getName());
        viewHolder.setText(R.id.numberTextView, item.number);
    }
}

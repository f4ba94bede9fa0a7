package com.meltara.app.morning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.NewsActivityData;

/**
 * Activity messages. A MEMBER entry (新人有券) shows its activity cycle and validity share; a RANDOM
 * entry (不限门店套餐) shows its headline and stores. The list starts empty and is filled with add.
 */
public class NewsActivityAdapter extends CommonAdapter<NewsActivityData> {

    public NewsActivityAdapter(Context context) {
        super(context, R.layout.item_news_activity);
    }

    /** Appends one entry; the caller redraws with notifyDataSetChanged. */
    public void add(NewsActivityData data) {
        mLists.add(data);
    }

    @Override
    public void convert(ViewHolder viewHolder, NewsActivityData item) {
        boolean isMember = item.type == NewsActivityData.MEMBER;
        viewHolder.setText(R.id.type, isMember ? "新人有券" : "不限门店套餐");
        viewHolder.setText(R.id.title, item.title);
        viewHolder.setText(R.id.time, item.time);
        setOptionalText((TextView) viewHolder.getView(R.id.sub_title), isMember ? item.title_week : item.title_max);
        setOptionalText((TextView) viewHolder.getView(R.id.title_wx), item.title_wx);
        setOptionalText((TextView) viewHolder.getView(R.id.descriptions), item.descriptions);
        setOptionalText((TextView) viewHolder.getView(R.id.extra), isMember ? item.day_time : item.stores);
    }

    /** Empty values hide their view, so a recycled row shows nothing stale. */
    private void setOptionalText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }
}

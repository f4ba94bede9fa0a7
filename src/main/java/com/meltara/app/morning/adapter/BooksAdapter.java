/*
 * Binds bill entries into a list of pinned month-style headers and bill rows. Each entry's
 * item_type is its view type: ITEM_TITLE rows use titleLayout and show only the title. Other rows
 * use bill_listview_item and fill order number, money, status, time, week, title and image.
 * getView picks the layout from the type before convert fills it, and isItemViewTypePinned marks
 * only title rows for pinning. Callers may change textSize, which applies to the money text on the
 * next bind.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.BooksData;
import com.meltara.app.morning.view.PinnedSectionListView;

import java.util.List;

public class BooksAdapter extends CommonAdapter<BooksData> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * 设置字体大小
     */
    public float textSize = 18f;

    /**
     * Returned as the view type count, so every item_type must be 0 or 1.
     */
    public final int ITEM_COUNT = 2;
    public final static int ITEM_TITLE = 0;
    public final static int ITEM_BODY = 1;

    public int pageNum =1;

    public BooksAdapter(Context context, List<BooksData> datas) {
        super(context, datas, R.layout.bill_listview_item);
    }

    /**
     * The default title layout; the second constructor replaces it, while the body layout is
     * bill_listview_item in both constructors.
     */
    private int titleLayout =  R.layout.listview_suspend_title;
    public BooksAdapter(Context context, List<BooksData> datas,int layout) {
        super(context, datas, R.layout.bill_listview_item);
        titleLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.get(mContext, position, convertView,
                parent, getItemViewType(position) == ITEM_TITLE ? titleLayout : mLayoutId);
        convert(holder, getItem(position));
        return holder.getmConvertView();
    }

    @Override
    public void convert(ViewHolder holder, BooksData book) {
        if(book.item_type == ITEM_TITLE ){
            //设置标题
            holder.setText(R.id.suspend_title, book.title);
        }else{
            TextView textView = (TextView) holder.getView(R.id.money);
            // Applied on every bind so a change to textSize reaches recycled rows too.
            textView.setTextSize(textSize);

            holder.setText(R.id.order_sn,book.orderNumber);
            holder.setText(R.id.money,book.money);
            holder.setText(R.id.status,book.stauts);
            holder.setText(R.id.bill_time,book.time);
            holder.setText(R.id.bill_week,book.week);
            holder.setText(R.id.title,book.title);
            holder.setBackground(R.id.img,book.img);
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only ITEM_TITLE rows stay pinned while scrolling.
        return viewType == ITEM_TITLE;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).item_type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }
}

/*
 * Feeds a pinned-section list of BooksData bills. Title rows (item_type 0) act as section headers
 * that PinnedSectionListView keeps pinned, and body rows (item_type 1) show single bills. getView
 * inflates the header layout itself for type 0 and leaves body rows to CommonAdapter.getView.
 * convert then fills whichever layout the holder holds, according to item_type.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.BooksData;
import com.meltara.app.morning.view.PinnedSectionListView;

import java.util.List;

public class TicketsAdapter extends CommonAdapter<BooksData> implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * 标题 固定ID
	 */
	public static final int ITEM_TITLE = 0;

	/**
	 * 内容 固定ID
	 */
	public static final int ITEM_BODY = 1;

	/**
	 * item布局种类
	 */
	public final int ITEM_COUNT = 2;

	public TicketsAdapter(Context context, List<BooksData> mDatas) {
		super(context, mDatas, R.layout.bill_listview_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		if (type == ITEM_TITLE) {
			viewHolder = ViewHolder.get(mContext, position, convertView, parent, R.layout.listview_tickets_suspend_title);
			convert(viewHolder, getItem(position));
			return viewHolder.getmConvertView();
		} else if (type == ITEM_BODY) {
			return super.getView(position, convertView, parent);
		}
		return viewHolder.getmConvertView();
	}

	@Override
	public void convert(ViewHolder viewHolder, BooksData t) {
		if (t.item_type == ITEM_TITLE) {
			viewHolder.setText(R.id.tv_yue, t.title);
			// Header rows reuse the time field as the count shown before the 张 suffix, followed by
			// five spaces of padding.
			viewHolder.setText(R.id.tv_number, t.time + "张     ");
		} else {
			viewHolder.setText(R.id.bill_week, t.week);
			viewHolder.setText(R.id.bill_time, t.time);
			viewHolder.setBackground(R.id.img, t.img);
			viewHolder.setText(R.id.title, t.stauts);
			viewHolder.setText(R.id.order_sn, t.orderNumber);
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == ITEM_TITLE;
	}

	@Override
	public int getItemViewType(int position) {
		// Must be 0 or 1 to fit getViewTypeCount; BooksData defaults item_type to 1, so unmarked
		// items render as body rows.
		return getItem(position).item_type;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}

}

/*
 * Shows a store list that mixes title and body rows, and marks one chosen row with a check icon.
 * getView reads each Store's itemType through getItemViewType. It inflates the title layout for
 * type 0 or the constructor's layout otherwise, then calls convert. Callers set mPosition to
 * choose the checked row.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.Store;
import com.meltara.app.morning.util.DensityUtils;

import java.util.List;

/**
 * 门店列表的头部标题adapter
 *
 */
public class StoreAdapter extends CommonAdapter<Store> {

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

	/**
	 * 选中的item位置
	 */
	public int mPosition = -1;

	public StoreAdapter(Context context, List<Store> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder viewHolder, Store note) {
		final TextView textView = viewHolder.getView(R.id.life_store_lv_item_name);
		textView.setText(note.name);
		// mPosition starts at -1, which matches no row, so nothing is checked until a caller sets
		// it.
		if (mPosition == viewHolder.getPosition()) {
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.green_ok);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
			// 20 dp square converted to pixels.
			drawable.setBounds(0, 0, DensityUtils.dp2px(mContext, 20), DensityUtils.dp2px(mContext, 20));
			textView.setCompoundDrawables(null, null, drawable, null);
		} else {
			textView.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		int type = getItemViewType(position);

		viewHolder = ViewHolder.get(mContext, position, convertView, parent, type == ITEM_TITLE ? R.layout.life_stores_lv_title_item : mLayoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getmConvertView();
	}

	@Override
	public int getItemViewType(int position) {
		// Must return 0 or 1, since getViewTypeCount reports two view types.
		return getItem(position).itemType;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}


}

/*
 * Binds each StoreCode row to the code_message_lv_item layout, copying its ready-made money, time
 * and order-number strings into three text views.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.StoreCode;

import java.util.List;

public class StoreCodeAdapter extends CommonAdapter<StoreCode> {

	public StoreCodeAdapter(Context context, List<StoreCode> mDatas) {
		super(context, mDatas, R.layout.code_message_lv_item);
	}

	@Override
	public void convert(ViewHolder viewHolder, StoreCode t) {
		viewHolder.setText(R.id.code_money, t.moneyStr);
		viewHolder.setText(R.id.code_time, t.timeStr);
		viewHolder.setText(R.id.code_title, t.orderNoStr);
	}

}

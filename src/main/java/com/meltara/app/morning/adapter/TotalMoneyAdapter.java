/*
 * Fills a horizontal strip of money totals, each with a name, a value and an optional image. The
 * item at mPosition is highlighted with a bottom line and green text. Callers set mPosition, which
 * starts at -1, so nothing is highlighted until then.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.TotalMoney;

import java.util.List;

/**
 * 资金汇总类adapter
 *
 */
public class TotalMoneyAdapter extends HorizontalViewCommonAdapter<TotalMoney> {

	/** 选中的position */
	public int mPosition = -1;

	public TotalMoneyAdapter(Context context, List<TotalMoney> mData) {
		super(context, mData, R.layout.member_total_money_item);
	}

	public TotalMoneyAdapter(Context context, List<TotalMoney> mData, int layoutID) {
		super(context, mData, layoutID);
	}

	@Override
	public void convert(ViewHolder viewHolder, TotalMoney t) {
		viewHolder.setText(R.id.member_total_money_hint, t.name);
		viewHolder.setText(R.id.member_total_money, t.value);

		if (t.img != null) {
			viewHolder.setImageRes(R.id.member_total_img, t.img);
			viewHolder.getView(R.id.member_total_img).setVisibility(View.VISIBLE);
		} else {
			viewHolder.getView(R.id.member_total_img).setVisibility(View.GONE);
		}

		View bottom = viewHolder.getView(R.id.bottom_line);
		// The layout passed to the second constructor may not contain bottom_line, so a null view
		// is skipped.
		if (bottom != null) {
			bottom.setVisibility(mPosition != viewHolder.getPosition() ? View.GONE : View.VISIBLE);
		}

		// Example: with mPosition 2, only the item at position 2 turns both texts 0xff50ae5c; the
		// others get grey 0xff9e9e9e for the name and dark 0xff313131 for the value.
		if (mPosition == viewHolder.getPosition()) {
			viewHolder.setTextColor(0xff50ae5c, R.id.member_total_money_hint);
			viewHolder.setTextColor(0xff50ae5c, R.id.member_total_money);
		} else {
			viewHolder.setTextColor(0xff9e9e9e, R.id.member_total_money_hint);
			viewHolder.setTextColor(0xff313131, R.id.member_total_money);
		}
	}

}

package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.TiXianData;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.view.RedPointTextView;

import java.util.List;

public class TiXianAdapter extends CommonAdapter<TiXianData> {

	public TiXianAdapter(Context context, List<TiXianData> mDatas) {
		super(context, mDatas, R.layout.layout_listview_tixian);
	}

	@Override
	public void convert(ViewHolder viewHolder, TiXianData t) {
		viewHolder.setText(R.id.code_money, t.money);
		viewHolder.setText(R.id.code_time, t.time);
		viewHolder.setText(R.id.code_title, t.title);
		viewHolder.setText(R.id.code_status, t.getStatusString());

		// The radius is given in dp and converted to pixels, so corners look the same across
		// screen densities.
		int roundRadius = DensityUtils.dp2px(mContext, 3); // 3dp 圆角半径
		int fillColor = t.getStatusColor();
		// A new drawable per bind keeps rows from sharing one mutable background whose colour
		// would change on all of them.
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		viewHolder.getView(R.id.code_status).setBackground(gd);// 设置按钮的drawable

		final RedPointTextView redPointTextView = viewHolder.getView(R.id.redpoint);
		if (t.isRead) {
			redPointTextView.setEmptyString();

			final View layout = viewHolder.getView(R.id.layout);
			final View img = viewHolder.getView(R.id.code_img);
			// Posted so the position is read after layout. Before layout, getLeft and getTop are
			// still 0.
			layout.post(new Runnable() {

				@Override
				public void run() {
					// img's offsets are relative to layout, so adding both gives img's corner in
					// layout's parent.
					redPointTextView.setLocationLeftTop(layout.getLeft() + img.getLeft(), layout.getTop() + img.getTop());
				}
			});

		}
	}

}

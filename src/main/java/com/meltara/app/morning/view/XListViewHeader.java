/*
 * Header for a pull-to-refresh list whose visible height is set by the caller and whose hint text
 * and icon follow a three-value state. The inflated container starts at height zero and gravity is
 * bottom, so the content appears from the bottom edge as the height grows. setState changes the
 * text and icon only when the state actually changes; setmState stores a state without any UI
 * update.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.MyUtil;

public class XListViewHeader extends LinearLayout {

	private LinearLayout mContainer;
	private TextView statusTextView;
	private ImageView statusImageView;

	private int mState = STATE_NORMAL;
	
	//0：下拉前，下拉。1：释放。2：刷新
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	public int getState() {
		return mState;
	}
	
	/**
	 * Because no text or image is updated here, a later setState with the same value is ignored
	 * and the screen keeps its old content.
	 */
	public void setmState(int mState) {
		this.mState = mState;
	}

	public XListViewHeader(Context context) {

		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		
		statusImageView = (ImageView) findViewById(R.id.statusImageView);
		statusImageView.setImageBitmap(MyUtil.getAssetsBitmap(getContext(), R.string.listview_header1));
		
		statusTextView = (TextView) findViewById(R.id.statusTextView);
	}

	public void setState(int state) {

		// Returning early avoids reloading the asset bitmap on repeated calls with the same state.
		if (state == mState) {
			return;
		}

		switch (state) {
		//0：下拉前，下拉。1：释放。2：刷新
		case STATE_NORMAL:
			statusTextView.setText(R.string.xlistview_header_hint_normal);
			statusImageView.setImageBitmap(MyUtil.getAssetsBitmap(getContext(), R.string.listview_header1));
			break;
		// The ready state changes only the text and keeps whichever image the previous state left.
		case STATE_READY:
			statusTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			statusTextView.setText(R.string.xlistview_header_hint_loading);
			statusImageView.setImageBitmap(MyUtil.getAssetsBitmap(getContext(), R.string.listview_header2));
			break;
		// Unknown values change nothing on screen but are still stored in mState below.
		default:
		}

		mState = state;
	}


	//设置headerView的可见高度
	public void setVisiableHeight(int height) {
		// Negative input is clamped to 0, because a layout height of -1 or -2 would otherwise be
		// read as MATCH_PARENT or WRAP_CONTENT.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the measured height, which lags the value last passed to setVisiableHeight until
		// the next layout pass.
		return mContainer.getHeight();
	}

}

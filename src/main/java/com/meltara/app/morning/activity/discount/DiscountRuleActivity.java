/*
 * Edits two per-user limits for a discount, a total count and a daily count, which are received
 * and returned as strings. init inflates one row per entry of the rule value array, takes the edit
 * boxes of the first two rows, fills them from the extras and limits them to digits. A hint row
 * below explains that 0 means no limit. The confirm button returns both texts with RESULT_OK and
 * closes the screen.
 */
package com.meltara.app.morning.activity.discount;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.DensityUtils;

public class DiscountRuleActivity extends BaseActivity {

	private EditText totalCount;
	private EditText todayCount;

	public DiscountRuleActivity() {
		super(null);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("用户规则");
		mTitleBar.setRightText("确定");
		LinearLayout ll = new LinearLayout(mContext);
		ll.setBackgroundColor(Color.WHITE);
		ll.setOrientation(LinearLayout.VERTICAL);
		String[] titles = getResources().getStringArray(R.array.discount_rule_title);
		String[] values = getResources().getStringArray(R.array.discount_rule_value);
		// The loop runs over values, so titles needs at least as many entries or titles[i] throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.release_the_discount_item, null);
			((TextView) v.findViewById(R.id.release_the_discount_item_msg)).setTag(i);
			((TextView) v.findViewById(R.id.release_the_discount_item_title)).setText(titles[i]);
			((TextView) v.findViewById(R.id.release_the_discount_item_msg)).setText(values[i]);
			// -1 is MATCH_PARENT for the width; each row is 51 dp high, converted to pixels.
			ll.addView(v, -1, DensityUtils.dp2px(mContext, 51));
		}
		// Indexes 0 and 1 pair these boxes with the first two rows built above.
		totalCount = (EditText) getChildAtView(ll, R.id.release_the_discount_item_msg_et, 0);
		todayCount = (EditText) getChildAtView(ll, R.id.release_the_discount_item_msg_et, 1);
		totalCount.setText(getIntent().getExtras().getString("userTotal"));
		todayCount.setText(getIntent().getExtras().getString("userDayTotal"));
		totalCount.setFocusable(true);
		totalCount.setFocusableInTouchMode(true);
		todayCount.setFocusable(true);
		todayCount.setFocusableInTouchMode(true);
		// Number-only input, so the text sent back is digits or empty.
		todayCount.setInputType(InputType.TYPE_CLASS_NUMBER);
		totalCount.setInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, DensityUtils.dp2px(mContext,
				50));
		lp.rightMargin = DensityUtils.dp2px(mContext, 15);
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv.setTextSize(15);
		tv.setText("0表示没有限制");
		tv.setTextColor(0xFF8B8B8B);
		// The hint row is added after the edit boxes are looked up, so it cannot shift the row
		// indexes used above.
		ll.addView(tv, lp);
		addViewInBase(ll);
	}
	
	@Override
	public void rightClick(View v) {
		super.rightClick(v);
		Intent it = new Intent();
		// Both values go back as raw text under the keys they were read from, so the caller reads
		// the same keys.
		it.putExtra("userTotal", getViewText(totalCount));
		it.putExtra("userDayTotal", getViewText(todayCount));
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
	}

}

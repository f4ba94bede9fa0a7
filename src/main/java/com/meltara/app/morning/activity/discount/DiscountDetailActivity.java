/*
 * Shows one discount handed over by the list screen, lets the user expand its store list, and lets
 * the user take a listed discount off sale. init reads the Discount parcel, and initView fills the
 * fields and builds one chip per store inside a FlowLayout that starts hidden. Tapping the store
 * row toggles that layout. Confirming the dialog posts the discount id. A 200 result turns the
 * local copy to the unlisted state and returns it, with its list position, through setResult so
 * the caller can replace its row.
 */
package com.meltara.app.morning.activity.discount;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.Discount;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.FlowLayout;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountDetailActivity extends BaseActivity {

	private TextView discountdetailstatus;

	/**
	 * Parcel read from the intent extras; on a successful takedown it is changed in place and sent
	 * back as the result.
	 */
	private Discount discount;
	private FlowLayout flowLayout;
	/**
	 * The tag of this row holds the arrow drawable id it currently shows and serves as the
	 * expand/collapse state.
	 */
	private ListViewItem storeItem;
	private View flowLine;

	public DiscountDetailActivity() {
		super(R.layout.activity_discount_detail);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("折扣详情");
		// The extras must carry "discount", and later "position"; if getExtras returned null, this
		// call would throw.
		discount = (Discount) getIntent().getExtras().getParcelable("discount");
		// Compared against the status text the list screen writes for status 1; only that case
		// gets the takedown button.
		if (discount.status.equals("已上架")) {
			mTitleBar.setRightText("下架");
		}
	}

	@Override
	public void rightClick(View v) {
		super.rightClick(v);
		DialogFactory dialog = new DialogFactory();
		dialog.getDialog(mContext, "确认下架折扣?", "取消", "确定",
				new DialogFactory.MDialogListener() {

					@Override
					public void rightbt(int tag) {
						// Request tag 0; addHttpParams sends just the discount id, whatever the
						// tag.
						postHttp(Config.URL_LIFECIRCLE_STORE_UNDERCARRIAGE, 0,
								true);
					}

					@Override
					public void leftbt(int tag) {
					}
				});
	}

	@Override
	protected void addHttpParams(HttpUtil http, int TAG) {
		http.add("discountId", discount.id);
	}

	@Override
	protected void initView() {

		discountdetailstatus = (TextView) findViewById(R.id.discount_detail_status);
		flowLayout = (FlowLayout) getView(R.id.discount_flow);
		storeItem = (ListViewItem) getView(R.id.discount_store_rel);
		flowLine = getView(R.id.discount_flow_line);
		// The divider and store chips start hidden, and the store row click reveals both together,
		// so they stay in step.
		flowLine.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		discountdetailstatus.setText(discount.status);
		// Color.parseColor throws IllegalArgumentException on text it cannot parse, so color must
		// be a colour string like those the list screen sets.
		discountdetailstatus.setBackgroundColor(Color.parseColor(discount.color));
		discountdetailstatus.setTextColor(Color.WHITE);
		setText(R.id.discount_use_count, discount.num);
		setText(R.id.discount_count, discount.total);
		setText(R.id.discount_power, discount.discount + "折");
		// Seeds the tag so the click listener's Integer cast has a value on the first tap.
		storeItem.setTag(R.drawable.arrow_down_grey);
		// Shows the store count, for example three names give "3家"; a null array shows "无".
		if (discount.stores != null) {
			setText(R.id.discount_store, discount.stores.length + "家");
		} else {
			setText(R.id.discount_store, "无");
		}
		setText(R.id.discount_end_time, discount.endtime);
		setText(R.id.discount_begin_time, discount.startTime);
		// Zero or a negative value means no cap and shows the unlimited text, so "0" shows 不限制 and
		// "50" is shown as is; non-numeric text makes parseFloat throw.
		if (Float.parseFloat(discount.maxPreferential) <= 0) {
			setText(R.id.discount_highest_consume, "不限制");
		} else {
			setText(R.id.discount_highest_consume, discount.maxPreferential);
		}
		if (discount.stores != null) {
			for (String store : discount.stores) {
				TextView tv = new TextView(mContext);
				ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels, 8 on each side, not converted from dp.
				p.leftMargin = 8;
				p.rightMargin = 8;
				p.topMargin = 8;
				p.bottomMargin = 8;
				tv.setTextSize(13);
				tv.setText(store);
				tv.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.bg_notice_shop_item));
				flowLayout.addView(tv, p);
			}
		}
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
		storeItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image and the tag are both flipped from the same old tag value, so down
				// becomes up and up becomes down in step.
				storeItem
						.setImgRes(((Integer) storeItem.getTag()).intValue() == R.drawable.arrow_down_grey ? R.drawable.arrow_up_grey
								: R.drawable.arrow_down_grey);
				storeItem
						.setTag(((Integer) storeItem.getTag()).intValue() == R.drawable.arrow_down_grey ? R.drawable.arrow_up_grey
								: R.drawable.arrow_down_grey);
				flowLine.setVisibility(flowLine.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
				flowLayout
						.setVisibility(flowLayout.getVisibility() == View.GONE ? View.VISIBLE
								: View.GONE);
			}

		});
	}

	@Override
	protected void httpOperation(JSONObject jsonObject, int TAG, int position)
			throws JSONException {

		// The server message is toasted for every response, success or not.
		MyUtil.showToast(mContext, jsonObject.getString("msg"),
				Toast.LENGTH_SHORT);
		if (jsonObject.getInt("result") == 200) {
			// Only result 200 changes state: the status and colour take the values the list uses
			// for status 0, and the right button is hidden so the takedown cannot be sent twice.
			discount.status = "未上架";
			discount.color = "#B5B4B4";
			discountdetailstatus.setText(discount.status);
			discountdetailstatus.setBackgroundColor(Color
					.parseColor(discount.color));
			mTitleBar.setRightVisibility(false);
			Intent intent = new Intent();
			intent.putExtra("discount", discount);
			// The position received in the extras is echoed back so the list's onActivityResult
			// replaces the matching row.
			intent.putExtra("position", getIntent().getExtras().getInt(
					"position"));
			setResult(RESULT_OK, intent);
		}
	}

}

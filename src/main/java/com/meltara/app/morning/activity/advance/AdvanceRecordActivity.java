/*
 * Shows withdrawal records page by page, optionally filtered to one day. sendHttp builds the
 * cash-list request from pageNum and, once a day has been picked, that day as yyyy-MM-dd.
 * Operation turns each record into an Advance with status text and a badge colour, and
 * AdvanceAdapter renders it. Pull-to-refresh resets to page 1 and load-more advances the page; a
 * rejected, failed or empty later page rolls pageNum back so the next load-more asks for the same
 * page again. The title-bar filter opens a date picker, and the arrow handlers step the day, each
 * change refetching from page 1.
 */
package com.meltara.app.morning.activity.advance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.bean.Advance;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DateDialogFactory;
import com.meltara.app.morning.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class AdvanceRecordActivity extends BaseActivity implements
		HttpInterface.HttpUtilListener {
	private XListView listView;
	private TextView tv_day;
	private View layout_bottom;

	/**
	 * 1-based page shared by sendHttp, the list listeners and both response handlers.
	 */
	private int pageNum = 1;

	/**
	 * Null until a day is picked; while null, requests carry no time filter.
	 */
	private Calendar calendar;
	private Dialog dialog;
	private AdvanceAdapter adapter;
	private List<Advance> lists;

	public AdvanceRecordActivity() {
		super(R.layout.activity_advance_records);
	}

	@Override
	protected void init() {
		listView = (XListView) findViewById(R.id.listview);
		tv_day = (TextView) findViewById(R.id.tv_day);
		layout_bottom = findViewById(R.id.layout_bottom);
		lists = new ArrayList<Advance>();
		adapter = new AdvanceAdapter(mContext, lists);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("提现记录");
		mTitleBar.setRightText("筛选");
		
		listView.setDivider(new ColorDrawable(0xFFf2f2f2));
		listView.setDividerHeight(DensityUtils.dp2px(mContext, 1));
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.addHeaderView("您还没有提现记录~");
	}

	@Override
	protected void httpErrOperation(int reqTag, int posTag) {
		if (reqTag == 3) {
			pageNum--;
		}
	}

	@Override
	protected void setEvent() {
		sendHttp(true);
	}

	private void sendHttp(boolean isShowDialog) {
		HttpUtil httpUtil = new HttpUtil(mContext,
				Config.URL_LIFECIRCLE_CASHLIST, "URL_LIFECIRCLE_CASHLIST");
		// The time parameter is added only after a day has been chosen.
		if (calendar != null) {
			httpUtil.add("time", getFromatTime());
		}
		httpUtil.add("page", Integer.toString(pageNum));
		// This activity is the listener, so responses arrive in Operation and ErrOperation.
		httpUtil.send(this, isShowDialog);
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				sendHttp(false);
			}

			@Override
			public void onLoadMore() {
				pageNum++;
				sendHttp(false);
			}
		});

		listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("tradeNo", lists.get(position).order);
				gotoActivity(AdvanceDetailActivity.class, bundle);
			}
		});
	}

	@Override
	public void Operation(JSONObject msg, int flag, int posflag)
			throws JSONException {
		if (msg.getInt("result") == 200) {
			// Page 1 replaces the list; later pages append to it.
			if (pageNum == 1) {
				lists.clear();
			}
			JSONArray data = msg.getJSONArray("data");
			int len = data.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = data.getJSONObject(i);
				Advance advance = new Advance();
				advance.order = object.getString("withdrawNo");
				advance.money = object.getString("withdrawMoney");

				// The fee text is built only when the record carries a type.
				if (!object.isNull("type")) {
					advance.type = object.getInt("type");
					advance.fee = "服务费：" + object.getString("fee") + "元";
				}

				// 0 处理中 1 提现成功 2 提现失败 3 提现退款
				int status = object.getInt("status");
				// Status picks both colour and text, e.g. 1 gives "#FC531F" with the success
				// label, while an unknown value such as 5 gives grey "#8D8D8D" and empty text.
				advance.color = (status == 0 ? "#5BBB01" : (status == 1 ? "#FC531F" : (status == 2 ? "#8D8D8D" : (status == 3 ? "#f35353" : "#8D8D8D"))));
				advance.status = (status == 0 ? "处理中" : (status == 1 ? "提现成功" : (status == 2 ? "提现失败" : (status == 3 ? "提现退款" : ""))));
				advance.time = object.getString("time");
				lists.add(advance);
			}
			adapter.onDateChange(lists);

			// Load-more is switched on after any successful response.
			listView.setPullLoadEnable(true);
			// If page 3 comes back with 0 items, pageNum drops to 2, so the next load-more
			// requests page 3 again.
			if (pageNum > 1 && len == 0) {
				pageNum--;
			}
		} else {
			MyUtil.showToast(mContext, msg.getString("msg"), Toast.LENGTH_SHORT);
			if (pageNum > 1) {
				pageNum--;
			}
		}
		// Runs on both branches to end the refresh and load animations and update the empty-data
		// view.
		stopRefresh();
	}

	@Override
	public void ErrOperation(VolleyError error, int flag, int posflag) {
		stopRefresh();
		if (pageNum > 1) {
			pageNum--;
		}
	}

	@Override
	public void rightClick(View v) {
		// The first click builds the picker; later clicks show the same dialog again.
		if (dialog == null && calendar == null) {
			dialog = new DateDialogFactory().getTimeDialog(mContext,
					new DateDialogFactory.IDateDialogListener() {
						public void selectTime(int year, int month, int day) {
							calendar = Calendar.getInstance();
							// The picker's month is 1-based and Calendar's is 0-based, so a picked
							// month of 3 is stored as index 2.
							calendar.set(year, month - 1, day);

							// The bottom bar holding the day and its arrows appears only once a
							// day has been picked.
							layout_bottom.setVisibility(View.VISIBLE);
							setDateText();
						}
					});
			dialog.show();
		} else
			dialog.show();
	}

	public void imgLeftClick(View v) {
		calendar.add(Calendar.DATE, -1);
		setDateText();
	}

	public void imgRightClick(View v) {
		calendar.add(Calendar.DATE, 1);
		// A step past the current moment is undone and nothing is refetched, so the right arrow
		// cannot move beyond today.
		if (calendar.after(Calendar.getInstance())) {
			calendar.add(Calendar.DATE, -1);
		} else {
			setDateText();
		}
	}

	public void tv_dayClick(View v) {
		dialog.show();
	}

	/**
	 * Any change of day also resets to page 1 and refetches with the progress dialog shown.
	 */
	private void setDateText() {
		tv_day.setText(calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日  "
				+ MyUtil.getWeekday(calendar));

		pageNum = 1;
		sendHttp(true);
	}

	public String getFromatTime() {
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		return s.format(calendar.getTime());
	}

	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();

		// The empty-data view is visible exactly when the list holds no records.
		listView.setNoDataVisibility(lists.size() > 0 ? false : true);
	}

	class AdvanceAdapter extends CommonAdapter<Advance> {

		public AdvanceAdapter(Context context, List<Advance> datas) {
			super(context, datas, R.layout.advance_money_lv_item);
		}

		@Override
		public void convert(ViewHolder helper, Advance adv) {
			// 单号
			helper.setText(R.id.advance_money_lv_item_order, adv.order);
			helper.setText(R.id.advance_money_lv_item_money, adv.money);
			// 最新状态
			helper.setText(R.id.advance_money_lv_item_stauts, adv.status);
			// 时间
			helper.setText(R.id.advance_money_lv_item_time, adv.time);

			// 服务费
			if (adv.type == 2) {
				// The fee line is shown only for type 2 records and hidden otherwise, because rows
				// are recycled.
				helper.getView(R.id.advance_money_lv_item_fee).setVisibility(
						View.VISIBLE);

				helper.setText(R.id.advance_money_lv_item_fee, adv.fee);
			} else {
				helper.getView(R.id.advance_money_lv_item_fee).setVisibility(
						View.GONE);
			}

			if (!adv.color.equals("")) {
				// Every status in Operation yields a non-empty colour, so each badge gets a
				// rounded background with 3dp corners filled with that colour.
				int roundRadius = DensityUtils.dp2px(mContext, 3); // 圆角半径
				int fillColor = Color.parseColor(adv.color);// 内部填充颜色
				GradientDrawable gd = new GradientDrawable();// 创建drawable
				gd.setColor(fillColor);
				gd.setCornerRadius(roundRadius);
				helper.getView(R.id.advance_money_lv_item_stauts).setBackgroundDrawable(gd);
			}
		}
	}
}

/*
 * Shows a payment-success receipt built from a JSON string passed in the intent extras under
 * "json", and fills a `PrintUtil` with the same fields so the receipt can be printed. `initView`
 * reads the extras and creates `printUtil` first, because `initLists` writes order number, totals,
 * time and discount lines into it. `initLists` then turns the response into `ResultBean` rows,
 * which `ResultBeanAdapter` renders in the list. Printing runs on open when the "isAutoPrint"
 * preference allows it, and again when an HTTP reply carries result 200. Every exit path goes
 * through `finish`, which closes the screen only once `printUtil.isPrintFinish` agrees.
 */
package com.meltara.app.morning.activity.money;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeCaptureActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.PrintUtil;
import com.meltara.app.morning.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMoneySuccessfully2 extends BaseActivity {
	/**
	 * Receipt rows in display order; each row's `item_type` must be one of the adapter's four type
	 * constants.
	 */
	private List<ResultBean> lists;

	private ListView listView;
	private TextView payResultMoney,payResultEmail;
	/**
	 * Intent extras, assigned in `initView` before `initLists` reads "json" from them.
	 */
	private Bundle bundle = null;
	/**
	 * After `initLists` this points at the "data" object when one exists, and `initView` reads
	 * "order_price" from it afterwards.
	 */
	private JSONObject jsonObject;
	private ResultBeanAdapter adapter;
	private PrintUtil printUtil;

	public GetMoneySuccessfully2() {
		super(R.layout.activity_get_money_successfully2);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("收款成功");
		mTitleBar.setRightText("完成");
		mTitleBar.setLeftVisibility(false);
	}

	@Override
	protected void setEvent() {

	}

	/**
	 * Closes the earlier screens of the collection flow through `AppManager`, then this one; that
	 * last step still waits on printing because of the `finish` override.
	 */
	@Override
	public void rightClick(View v) {
		super.rightClick(v);
		AppManager.getAppManager().finishActivity(GetMoneyActivity.class);
		AppManager.getAppManager().finishActivity(GetMoneySuccessfullyActivity.class);
		AppManager.getAppManager().finishActivity(CaptureActivity.class);
		AppManager.getAppManager().finishActivity(LifeCaptureActivity.class);
		finish();
	}

	/**
	 * Rows are added in a fixed order: discount rows, a full-width separator, the quota and order
	 * amount, an indented line, then time, store, balance and transaction id. If a `JSONException`
	 * is thrown, the adapter is never created, because it is built only after the last row.
	 */
	private void initLists() {
		lists = new ArrayList<ResultBean>();

		try {
			jsonObject = new JSONObject(bundle.getString("json"));
			// Fields may come wrapped in "data" or sit at the top level; both shapes are read the
			// same way after this step.
			if (!jsonObject.isNull("data")) {
				jsonObject = jsonObject.getJSONObject("data");
			}

			if (!jsonObject.isNull("discount")) {
				JSONArray jsonArray = jsonObject.getJSONArray("discount");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsbn = jsonArray.getJSONObject(i);
					// Discounts whose fee parses to zero, such as "0.00", are skipped both on
					// screen and on the printout.
					if (Float.parseFloat(jsbn.getString("discount_fee")) != 0) {
						// Discount rows use type 2 (`ITEM_YOUHUI`) and carry their own text
						// colour.
						lists.add(new ResultBean(jsbn.getString("discount_name"), jsbn.getString("discount_fee"), 2, 0xFFFB9478));
						printUtil.printlists.add(jsbn.getString("discount_name") + ":" + jsbn.getString("discount_fee"));

					}
				}
			}
			// Separator with no text, of type `ITEM_LINE_FILL`.
			lists.add(new ResultBean(1));
			// Shown only when the quota is present and greater than zero, formatted to two
			// decimals with the currency suffix.
			if (!jsonObject.isNull("quota") && Float.parseFloat(jsonObject.getString("quota")) > 0) {
				lists.add(new ResultBean("不参与优惠金额", MyUtil.getTwoPointNumber(jsonObject.getString("quota")) + "元"));

			}
			if (!jsonObject.isNull("total_fee")) {
				printUtil.totalMoney =  MyUtil.getTwoPointNumber(jsonObject.getString("total_fee"));
				lists.add(new ResultBean("订单金额", MyUtil.getTwoPointNumber(jsonObject.getString("total_fee")) + "元"));
			}
			lists.add(new ResultBean(3));
			if (!jsonObject.isNull("pay_time")) {
				printUtil.time = jsonObject.getString("pay_time");
				lists.add(new ResultBean("付款时间", jsonObject.getString("pay_time")));
			}
			if (!jsonObject.isNull("store_name")) {

				lists.add(new ResultBean("收款门店", jsonObject.getString("store_name")));
			}
			if (!jsonObject.isNull("order_sn")) {
				printUtil.orderNo = jsonObject.getString("order_sn");
			}
			// Chooses the printed order number. With "isMerchantOrderNumber" unset or false,
			// "order_sn" is used. With it true, a non-empty "transaction_id" wins; a missing or
			// empty one falls back to "order_sn". `optString` keeps the earlier value when
			// "order_sn" is absent.
			if (!(Boolean)SPUtils.get(GetMoneySuccessfully2.this,"isMerchantOrderNumber",false))	{
				printUtil.orderNo = jsonObject.optString("order_sn", printUtil.orderNo);
			}else {
				if (!jsonObject.isNull("transaction_id")) {
					String tradeNo = jsonObject.getString("transaction_id");
					if (TextUtils.isEmpty(tradeNo)) {
						printUtil.orderNo = jsonObject.optString("order_sn", printUtil.orderNo);
					}else {
						printUtil.orderNo = jsonObject.getString("transaction_id");
					}

				}else {
					printUtil.orderNo = jsonObject.optString("order_sn", printUtil.orderNo);
				}
			}

			// The balance is shown and printed as received, without two-decimal formatting.
			if (!jsonObject.isNull("member_blance")) {
				printUtil.memberBalance = jsonObject.getString("member_blance");
				lists.add(new ResultBean("会员卡余额", jsonObject.getString("member_blance")));
			}
			if (!jsonObject.isNull("transaction_id")) {
				lists.add(new ResultBean("交易号", jsonObject.getString("transaction_id")));
			}
			adapter = new ResultBeanAdapter(GetMoneySuccessfully2.this, lists);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The order matters: extras, then `printUtil`, then `initLists`, then the adapter. Reading
	 * "order_price" needs `jsonObject`, which `initLists` sets.
	 */
	@Override
	protected void initView() {
		boolean isAilpay = getIntent().getExtras().getBoolean("isAilpay");
		ImageView img = (ImageView) getView(R.id.pay_success_image);
		img.setImageResource(isAilpay ? R.drawable.icon_ailpay_success : R.drawable.icon_pay_success);
		bundle = getIntent().getExtras();
		TextView payResult = (TextView) getView(R.id.pay_success_text);
		payResult.setTextColor(isAilpay ? 0xFF2DB2F6 : 0xFF44CD5A);
		boolean isMember = bundle.getBoolean("isMember", false);
		// Flag 7 prints with a header icon: the Alipay icon when `isAilpay`, else the member icon
		// when `isMember`, else the WeChat icon.
		if (bundle.getInt("flag") == 7) {

			printUtil = new PrintUtil(mContext, isAilpay ? R.drawable.icon_alipay_pay :
					isMember ? R.drawable.icon_print_member : R.drawable.icon_lifecircle_wechat_pay);
		} else {
			printUtil = new PrintUtil(mContext);
		}
		// The payment-type label prefers the scan label when "saoma" is true, then the member
		// label, then the card label.
		printUtil.type = bundle.getBoolean("saoma") ? "扫码支付" : isMember ? "会员消费" : "刷卡支付";
		if (bundle != null) {

			initLists();
		}
		listView = (ListView) findViewById(R.id.payresult_listview);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);// 把底边线隐藏
		listView.setSelector(new ColorDrawable(0)); // 取消点击时的背景色
		payResultMoney = (TextView) findViewById(R.id.payresult_money);


		payResultEmail = (TextView) findViewById(R.id.payresult_email);
		try {
			// "order_price" is the large amount on screen and the printed paid amount; both are
			// formatted to two decimals.
			printUtil.realityMoney = MyUtil.getTwoPointNumber(Float.parseFloat(jsonObject.getString("order_price")));
			payResultMoney.setText(MyUtil.getTwoPointNumber(Float.valueOf(Float.parseFloat(jsonObject.getString("order_price")))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//获取默认状态
		if ((Boolean) SPUtils.get(mContext.getApplicationContext(), "isAutoPrint", true)) {
			printUtil.print();
		}
	}


	@Override
	protected void addHttpParams(HttpUtil httpUtil, int posttag) {
		// Sends the order number that `initLists` chose, which depends on the
		// merchant-order-number preference.
		httpUtil.add("orderNo", printUtil.orderNo);
	}



	@Override
	protected void httpOperation(JSONObject jsonObject, int infoid, int posttag) throws JSONException {
		// Only result 200 triggers a reprint; other results are ignored.
		int result = jsonObject.getInt("result");
		if (result == 200) {
			printUtil.print();
		}
	}

	/**
	 * One receipt row. `color` is set only through the four-argument constructor that discount
	 * rows use.
	 */
	class ResultBean {
		public int item_type = ResultBeanAdapter.ITEM_DEFAULT;
		public String title;
		public String msg;

		public int color;

		public ResultBean(String title, String msg) {
			super();
			this.title = title;
			this.msg = msg;
		}

		public ResultBean(String title, String msg, int item_type, int color) {
			super();
			this.title = title;
			this.msg = msg;
			this.item_type = item_type;
			this.color = color;
		}

		/**
		 * 既没有title也没有logo
		 * 
		 * @param item_type
		 */
		public ResultBean(int item_type) {
			super();

			this.item_type = item_type;
		}

	}

	/**
	 * The four type constants must stay in 0..3 and match `getViewTypeCount`, so that `ListView`
	 * recycles views only among rows of the same type.
	 */
	public class ResultBeanAdapter extends CommonAdapter<ResultBean> {

		public static final int ITEM_DEFAULT = 0;// 默认
		public static final int ITEM_LINE_FILL = 1;// 左右两边分割线填满屏幕
		public static final int ITEM_YOUHUI = 2;// 优惠信息
		public static final int ITEM_LINE = 3;
		public static final int ITEM_COUNT = 4;// item种类

		public ResultBeanAdapter(Context context, List<ResultBean> datas) {
			super(context, datas, R.layout.payresult_listview_item);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Types 0 and 2 inflate the text-row layout; types 1 and 3 inflate the line layout.
			ViewHolder holder = ViewHolder.get(mContext, position, convertView, parent,

					(getItemViewType(position) == ITEM_DEFAULT || getItemViewType(position) == ITEM_YOUHUI) ? R.layout.payresult_listview_item
							: R.layout.pay_result_listview_item_line);
			convert(holder, getItem(position));
			return holder.getmConvertView();
		}

		@Override
		public void convert(ViewHolder holder, ResultBean item) {
			int item_type = item.item_type;
			if (item_type == ITEM_DEFAULT || ITEM_YOUHUI == item_type) {
				holder.setText(R.id.payresult_title, item.title);
				holder.setText(R.id.payresult_msg, item.msg);
				// Discount styling stays off plain rows because type 2 views are only recycled for
				// other type 2 rows.
				if (ITEM_YOUHUI == item_type) {
					TextView payresult_title = holder.getView(R.id.payresult_title);
					TextView payresult_msg = holder.getView(R.id.payresult_msg);
					payresult_title.setTextColor(item.color);
					payresult_title.setTextSize(14);
					payresult_msg.setTextColor(item.color);
					payresult_msg.setTextSize(15);

				}
			}
			// Only `ITEM_LINE` gets a 10dp left margin; `ITEM_LINE_FILL` keeps its layout margins
			// and so spans the width.
			if (ITEM_LINE == item_type) {
				LinearLayout pay_result_line_fill = (LinearLayout) holder.getView(R.id.pay_result_line);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pay_result_line_fill.getLayoutParams();
				params.leftMargin = DensityUtils.dp2px(mContext, 10);
				pay_result_line_fill.setLayoutParams(params);

			}
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).item_type;
		}

	}

	/**
	 * While printing is unfinished the call is ignored, so the back button, the "done" button and
	 * "continue" all leave the screen open.
	 */
	@Override
	public void finish() {
		if (printUtil.isPrintFinish(mContext)) {
			super.finish();
		}
	}

	@Override
	protected void setListener() {
		// "Continue collecting" is offered only for flags 1 and 7; for any other flag the button
		// is hidden.
		int flag = getIntent().getExtras().getInt("flag");
		if (flag == 1 || flag == 7) {
			findViewById(R.id.payment_continue).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Replaces any open `GetMoneyActivity` with a fresh one that gets the same
					// flag, then closes this screen.
					if (printUtil.isPrintFinish(mContext)) {
						AppManager.getAppManager().finishActivity(GetMoneyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("flag", getIntent().getExtras().getInt("flag"));
						gotoActivity(GetMoneyActivity.class, bundle);
						finish();
					}

				}
			});
		} else {
			findViewById(R.id.payment_continue).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the printer helper that `initView` created.
		printUtil.destory();
	}

}

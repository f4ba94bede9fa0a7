/*
 * Shows a payment QR code for an amount and waits for that payment to complete. setEvent asks the
 * server for a QR code, and Operation draws it and stores the returned order_sn. Completion is
 * detected two ways. A "scanMoney" broadcast carrying the same order_sn triggers an order query.
 * LifeHandler also polls the same query, starting 20 seconds after each onResume and retrying
 * every 3 seconds. Either path ends in goToActivity, which opens the success screen once and
 * closes this screen and the capture screens.
 */
package com.meltara.app.morning.activity.money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.Manifest;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeCaptureActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanMoneyActivity extends BaseActivity implements HttpInterface.HttpUtilListener {
	/**
	 * Static, so it can be read without an instance; true only between onResume and onPause.
	 */
	public static boolean isRun = false;

	private ImageView qrcode;
	private TextView tv_money;

	/**
	 * Read from the extras (0 if absent); 7 selects the orderMoney/additionalPrice request shape
	 * and the payType-based order query.
	 */
	private int flag;
	/**
	 * Stays null until the QR response arrives; until then the receiver ignores every broadcast.
	 */
	private String order_sn;
	private String money;

	/**
	 * Set on registration and cleared when goToActivity unregisters, so onDestroy never
	 * unregisters a second time, which would throw IllegalArgumentException.
	 */
	private boolean isRegister = false; 

	private MyReceiver myReceiver;
	private LifeHandler lifeHandler = null;

	/**
	 * Guards against opening the success screen twice when both the broadcast and the poll report
	 * result 200.
	 */
	private boolean isFirst = false;

	public ScanMoneyActivity() {
		super(R.layout.activity_scan_money);
	}

	@Override
	protected void initTitleBar() {
		mTitleBar.setTitleBarGreenStyle(true);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleBarBackground(0xFF2F313D);
		qrcode = (ImageView) findViewById(R.id.scan_money_imageview_qrcode);
		tv_money = (TextView) findViewById(R.id.scan_money_textview_money);
		money = getIntent().getStringExtra("money");
		flag = getIntent().getExtras().getInt("flag");

		ImageView scanHint = (ImageView) getView(R.id.scan_hint);
		scanHint.setImageResource(getIntent().getExtras().getBoolean("isAilpay") ? R.drawable.bg_alipay_scan_hint : R.drawable.bg_wechat_scan_hint);

		// 注册广播接收者
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// The highest receiver priority, so this receiver runs early when the broadcast is sent as
		// an ordered one.
		filter.setPriority(1000);
		filter.addAction("scanMoney");
		// Only senders holding the app's signature permission (its own push receiver) reach it.
		registerReceiver(myReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
		isRegister = true;
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("收钱");
		tv_money.setText(money);
	}

	@Override
	protected void setEvent() {

		HttpUtil mHttpUtil = new HttpUtil(this, Config.URL_LIFECIRCLE_PAY, "URL_createPaymentQrcode");

		if (flag == 7) {
			if (getIntent().getStringExtra("money") != null) {
				mHttpUtil.add("orderMoney", getIntent().getStringExtra("money"));
			}

			if (getIntent().getStringExtra("money2") != null) {
				mHttpUtil.add("additionalPrice", getIntent().getStringExtra("money2"));
			}

			// Only the flag 7 request carries a type: "4" for Alipay, "2" otherwise.
			mHttpUtil.add("type", getIntent().getExtras().getBoolean("isAilpay") ? "4" : "2");

		} else {
			mHttpUtil.add("PayMoney", money);
			String money2 = getIntent().getStringExtra("money2");
			// Both null and empty money2 are left out, so quota is sent only when a value was
			// entered.
			if (money2 != null && !money2.equals("")) {
				mHttpUtil.add("quota", money2);
			}
		}
		// The listener is this activity, so the answer arrives in Operation or ErrOperation below.
		mHttpUtil.send(this, false);

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Synchronized together with isFirst, so the receiver and polling callbacks cannot both pass
	 * the check.
	 */
	private synchronized void goToActivity(String json) {

		if (!isFirst) {
			Bundle bundle = new Bundle();
			bundle.putString("money", money);
			bundle.putInt("flag", flag);
			bundle.putBoolean("isAilpay", getIntent().getExtras().getBoolean("isAilpay"));
			bundle.putInt("result", 200);
			bundle.putString("json", json);
			bundle.putBoolean("saoma", true);
			gotoActivity(GetMoneySuccessfully2.class, bundle);

			isFirst = true;

			finish();

			// Also closes the scan screens, so the back stack skips them after a successful
			// payment.
			AppManager.getAppManager().finishActivity(CaptureActivity.class);
			AppManager.getAppManager().finishActivity(LifeCaptureActivity.class);
			if (isRegister)
				unregisterReceiver(myReceiver);
			isRegister = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending poll so selectOrder never runs after the screen is gone.
		if (lifeHandler != null)
			lifeHandler.removeCallbacksAndMessages(null);
		if (isRegister)
			unregisterReceiver(myReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		isRun = true;

		if (lifeHandler == null)
			lifeHandler = new LifeHandler(ScanMoneyActivity.this);
		// Every resume schedules a fresh first poll 20000 ms later. For example, after a resume at
		// t=0 the first query is sent at 20 s, and an unpaid result schedules the next about 3 s
		// after that answer.
		lifeHandler.sendEmptyMessageDelayed(101, 20000);
	}

	@Override
	public void onPause() {
		super.onPause();
		isRun = false;
		// Stops polling while the screen is hidden; onResume starts it again.
		lifeHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Static and holding only a weak reference, so a pending delayed message does not keep a
	 * closed activity alive; message 101 calls selectOrder only while the activity is still
	 * reachable.
	 */
	private static final class LifeHandler extends Handler {

		private final WeakReference<ScanMoneyActivity> mContext;

		public LifeHandler(ScanMoneyActivity activity) {
			mContext = new WeakReference<ScanMoneyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScanMoneyActivity activity = mContext.get();
			if (activity != null) {
				if (msg.what == 101) {
					activity.selectOrder();
				}
			}
		}
	}

	/**
	 * 接收扫码支付结果的广播
	 * 
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("scanMoney".equals(intent.getAction())) {
				// Broadcasts for another order, or those arriving before the QR response, are
				// dropped here.
				if (order_sn != null && order_sn.equals(intent.getStringExtra("order_sn")))
					if (flag == 7) {
						// 生活圈派单，查询订单详情
						HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_LIFECIRCLE_PAY_SELECT, "URL_LIFECIRCLE_PAY_SELECT");
						httpUtil.add("orderNo", order_sn);
						httpUtil.add("type", getIntent().getExtras().getString("payType"));

						httpUtil.send(new HttpInterface.HttpUtilListener() {

							@Override
							public void Operation(JSONObject json, int key, int posTag) throws JSONException {
								if (json.getInt("result") == 200) {
									goToActivity(json.toString());
								}
							}

							@Override
							public void ErrOperation(VolleyError error, int key, int posTag) {

							}
						}, false);
					} else {
						// 向服务端查询订单支付结果
						HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_LIFECIRCLE_PAY_SELECT, Config.URL_LIFECIRCLE_PAY_SELECT);
						httpUtil.add("orderNo", order_sn);
						if (getIntent().getExtras().getBoolean("isAilpay"))
							httpUtil.add("type", "2");

						httpUtil.send(new HttpInterface.HttpUtilListener() {

							@Override
							public void Operation(JSONObject json, int key, int posTag) throws JSONException {
								if (json.getInt("result") == 200) {
									goToActivity(json.toString());
								}
							}

							@Override
							public void ErrOperation(VolleyError error, int key, int posTag) {

							}
						}, false);
					}
			}
		}
	}

	@Override
	public void Operation(JSONObject json, int key, int posTag) throws JSONException {
		// A result of 200 shows the code and records the order. A result of 0 only shows a toast
		// and keeps the screen. Any other code closes the screen through the dialog.
		if (json.getInt("result") == 200) {
			JSONObject jsonObject = json.getJSONObject("data");
			if (!jsonObject.isNull("code_url")) {
				// The icon drawn into the code depends on whether the payment method is Alipay.
				qrcode.setImageBitmap(MyUtil.createQRImage(mContext, jsonObject.getString("code_url"), getIntent().getExtras().getBoolean("isAilpay") ? R.drawable.icon_scan_ailpay : R.drawable.icon_scan_wechat));
			}
			if (!jsonObject.isNull("order_sn")) {
				order_sn = jsonObject.getString("order_sn");
			}

		} else if (json.getInt("result") == 0) {
			MyUtil.showToast(mContext, json.getString("msg"), 0);
		} else {
			showDialogAndFinish(json.getString("msg"));

		}
	}

	@Override
	public void ErrOperation(VolleyError error, int key, int posTag) {
		// A null error is HttpUtil's expired-session path, which shows its own dialog.
		if (error == null)
			return;
		showDialogAndFinish("网络异常，请稍后重试");
	}

	/** Shows msg in a dialog whose buttons both close the screen. */
	private void showDialogAndFinish(String msg) {
		new DialogFactory().getDialog(this, msg, "确定", new DialogFactory.MDialogListener() {
			@Override
			public void rightbt(int key) {
				finish();
			}

			@Override
			public void leftbt(int key) {
				finish();
			}
		});
	}

	/**
	 * 轮询订单支付结果，未成功则三秒后重试
	 */
	private void selectOrder() {
		// 生活圈派单，查询订单详情
		HttpUtil httpUtil = new HttpUtil(this, Config.URL_LIFECIRCLE_PAY_SELECT, Config.URL_LIFECIRCLE_PAY_SELECT);
		httpUtil.add("orderNo", order_sn);
		if (getIntent().getExtras().getBoolean("isAilpay"))
			httpUtil.add("type", "2");
		httpUtil.setKey(101);
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				// Any result other than 200 counts as not yet paid and schedules the next query in
				// 3000 ms; this chain ends only through goToActivity, onPause or onDestroy.
				if (json.getInt("result") == 200) {
					goToActivity(json.toString());
				} else {
					// 三秒后再进行接口请求
					lifeHandler.sendEmptyMessageDelayed(101, 3000);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				// 三秒后再进行接口请求. A null error is an expired session, which ends the polling.
				if (error != null)
					lifeHandler.sendEmptyMessageDelayed(101, 3000);
			}
		}, false);
	}
}

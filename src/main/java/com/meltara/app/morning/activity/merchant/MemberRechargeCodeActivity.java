/*
 * Displays a QR code that is refreshed from the server. init binds views and requests the member
 * URL. Each 200 reply draws the URL as a QR bitmap and schedules, through QRCodeHandler, the same
 * request again after 2 seconds, so the code refreshes as long as replies succeed. onDestroy
 * removes pending messages to end the cycle.
 */
package com.meltara.app.morning.activity.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.MyUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRechargeCodeActivity extends BaseActivity {
	@InjectView(R.id.member_code)
	ImageView memberCode;
	@InjectView(R.id.back_consume)
	TextView backConsume;
	@InjectView(R.id.look_use_guide)
	TextView lookUseGuide;

	private QRCodeHandler handler;

	public MemberRechargeCodeActivity() {
		super(R.layout.activity_merchant_recharge_code);
	}

	@Override
	protected void init() {
		ButterKnife.inject(this);
		mTitleBar.setTitleText("会员收款");
		mTitleBar.setTitleBarBackground(0xFF313743);
		mTitleBar.getDivider().setVisibility(View.GONE);
		mTitleBar.setTitleTextColor(Color.WHITE);

		// The first fetch passes true, while the timed refetches in QRCodeHandler pass false.
		postHttp(Config.URL_GET_MEMBER_URL, 0, true);
	}

	@Override
	protected void initView() {
		viewDrawableLeft(lookUseGuide, R.drawable.icon_green_question, 13, 13);

		handler = new QRCodeHandler(this);
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void httpOperation(JSONObject result, int key, int posTag) throws JSONException {
		// Any result other than 200 leaves the image unchanged and schedules nothing, which stops
		// the refresh cycle.
		if (result.getInt("result") == 200) {
			memberCode.setImageBitmap(MyUtil.createQRImage(mContext, result.getString("url"), 0));
			// The null check keeps a late reply after onDestroy from scheduling another refetch.
			if (handler != null)
				handler.sendEmptyMessageDelayed(100, 2000);
		}
	}

	@OnClick({R.id.back_consume, R.id.look_use_guide})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_consume:
				finish();
				break;
			case R.id.look_use_guide:
				startActivity(new Intent(this, MemberConsumeGuideActivity.class));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// A null token removes every pending message and callback, so no refetch fires after
			// the screen is gone.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Static and holding only a weak reference, so a queued message does not keep a destroyed
	 * activity in memory. A cleared reference makes the message a no-op.
	 */
	private final static class QRCodeHandler extends Handler {

		private final WeakReference<MemberRechargeCodeActivity> mContext;

		public QRCodeHandler(MemberRechargeCodeActivity context) {
			mContext = new WeakReference<MemberRechargeCodeActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MemberRechargeCodeActivity context = mContext.get();

			if (context == null)
				return;
			// Only message 100 triggers a refetch, the same code httpOperation schedules.
			if (msg.what == 100)
				context.postHttp(Config.URL_GET_MEMBER_URL, 0, false);
		}

	}

}

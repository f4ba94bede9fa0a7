/*
 * Runs a ZXing camera scanner and sends the decoded text as a payment code, then hands the server
 * reply to a result screen. onCreate builds the scanner view with a custom square finder frame,
 * adds it to the content frame and lays the hint text out under that frame. onResume and onStop
 * start and stop the camera. Each decoded result goes through handleResult into sendHttp. Success
 * finishes this screen via goActivity, while a network error restarts the camera for another scan.
 */
package com.meltara.app.morning.activity.merchant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.zxing.Result;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.money.GetMoneySuccessfully2;
import com.meltara.app.morning.activity.money.GetMoneySuccessfullyActivity;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomViewFinderScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
	private static final int SELECT_IMAGE = 100;
	@InjectView(R.id.look_use_guide)
	TextView lookUseGuide;
	@InjectView(R.id.close)
	ImageView close;
	private TextView scanByImage;
	private TextView scanHint;
	private ZXingScannerView mScannerView;
	private ImageView imageView;
	private int height = 0;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_custom_view_finder_scanner);
		ButterKnife.inject(this);
		viewDrawableLeft(lookUseGuide, R.drawable.icon_green_question, 13, 13);
		scanByImage = (TextView) findViewById(R.id.select_by_image);
		scanHint = (TextView) findViewById(R.id.scan_hint);
		final ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
		// The anonymous subclass only swaps in a custom finder view. The scanning itself stays
		// with the ZXing view.
		mScannerView = new ZXingScannerView(this) {
			@Override
			protected IViewFinder createViewFinderView(Context context) {
				CustomViewFinderView viewFinderView = new CustomViewFinderView(context) {
					@Override
					public void drawLaser(Canvas canvas) {
						super.drawLaser(canvas);
					}

					@Override
					public void drawViewFinderBorder(Canvas canvas) {
						super.drawViewFinderBorder(canvas);

						// Once the first border draw clears isFirst, the hint is positioned only
						// that one time, using the framing rectangle known at that draw.
						rect = getFramingRect();
						if (isFirst) {
							isFirst = false;
							// The change is posted to the frame so the layout params change after
							// the current draw pass rather than during it.
							contentFrame.post(new Runnable() {
								@Override
								public void run() {
									int px = (int) (rect.width() * 0.6f);
									// The hint spans the frame's width and is one dp14 dimension
									// tall. Its top sits two heights below the frame: for a frame
									// bottom of 800 px and a height of 42 px, topMargin is 800 +
									// 84 = 884.
									FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.width(), (int) getResources().getDimension(R.dimen.dp14));
									layoutParams.leftMargin = rect.left;
									layoutParams.topMargin = rect.bottom+(layoutParams.height*2);
									scanHint.setLayoutParams(layoutParams);
								}
							});
						}
					}
				};
				viewFinderView.setBorderColor(0xFF5DBA21);
				viewFinderView.setLaserColor(0xFF5DBA21);
				return viewFinderView;
			}
		};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 0;
		// Index 0 puts the scanner under the frame's other children, so the hint and buttons from
		// the layout draw on top of the camera preview.
		contentFrame.addView(mScannerView, 0, params);

		imageView = new ImageView(this);
		contentFrame.addView(imageView, new FrameLayout.LayoutParams(0, 0));

		scanByImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CustomViewFinderScannerActivity.this, MemberRechargeCodeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * w and h are in dp and converted to pixels. setCompoundDrawables draws with the drawable's
	 * own bounds, so the bounds must be set first or the icon has no size.
	 */
	protected void viewDrawableLeft(TextView view, int id, int w, int h) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, DensityUtils.dp2px(this, w), DensityUtils.dp2px(this, h));
		view.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler is registered again on every resume, paired with startCamera, because onStop
		// stops the camera.
		mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
		mScannerView.startCamera();          // Start camera on resume
	}

	@Override
	protected void onStop() {
		super.onStop();
		mScannerView.stopCamera();           // Stop camera on stop
	}

	@Override
	public void handleResult(Result result) {
		sendHttp(result.getText());
	}

	/**
	 * Builds the payment request: amounts are added only when the matching intent extras are
	 * present, then the scanned text goes in as authCode with type 5 and request key 100.
	 */
	private void sendHttp(String authCode) {
		HttpDialog.show(this, "正在支付...");

		HttpUtil hu = new HttpUtil(this, Config.URL_LIFECIRCLE_PAY, Config.URL_LIFECIRCLE_PAY);
		if (getIntent().getStringExtra("money") != null) {

			hu.add("orderMoney", getIntent().getStringExtra("money"));
		}
		if (getIntent().getStringExtra("money2") != null) {

				hu.add("additionalPrice", getIntent().getStringExtra("money2"));
		}

		hu.add("authCode", authCode);
		hu.add("type", "5");
		hu.setKey(100);
		hu.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject result, int key, int posTag) throws JSONException {
				HttpDialog.dismiss();
				// The reply is layered onto the extras this screen was started with, so the result
				// screen receives the original amounts plus result, msg, the raw JSON and
				// isMember.
				Bundle bundle = getIntent().getExtras();
				bundle.putInt("result", result.getInt("result"));
				bundle.putString("msg", result.getString("msg"));
				bundle.putString("json", result.toString());
				bundle.putBoolean("isMember", true);

				// A result of 200 opens GetMoneySuccessfully2 and any other code opens
				// GetMoneySuccessfullyActivity. Both paths finish this scanner.
				goActivity(result.getInt("result") == 200 ? GetMoneySuccessfully2.class : GetMoneySuccessfullyActivity.class, bundle);
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				HttpDialog.dismiss();
				// After a failed request the handler is set again and the camera restarted, so the
				// next code can be scanned without leaving the screen.
				mScannerView.setResultHandler(CustomViewFinderScannerActivity.this);
				mScannerView.startCamera();
			}
		}, false);
	}

	/**
	 * The finder frame used by the scanner: white anti-aliased paint at 40 sp, and a square finder
	 * area set in init.
	 */
	private static class CustomViewFinderView extends CustomerViewFinder {
		public final static String TRADE_MARK_TEXT = "ZXing";
		public final static int TRADE_MARK_TEXT_SIZE_SP = 40;
		public final Paint PAINT = new Paint();

		public CustomViewFinderView(Context context) {
			super(context);
			init();
		}

		public CustomViewFinderView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		private void init() {
			PAINT.setColor(Color.WHITE);
			PAINT.setAntiAlias(true);
			// applyDimension turns 40 sp into pixels with the device's display metrics and font
			// scale.
			float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
			PAINT.setTextSize(textPixelSize);
			setSquareViewFinder(true);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

		}

	}

	/**
	 * Finishing after startActivity removes the scanner from the back stack, so back from the
	 * result screen does not reopen the camera.
	 */
	private void goActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private Rect rect;
	private boolean isFirst = true;

	/**
	 * The guide opens the usage guide screen on top of this one, and close ends the scanner.
	 */
	@OnClick({R.id.look_use_guide, R.id.close})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.look_use_guide:
				startActivity(new Intent(this, MemberConsumeGuideActivity.class));
				break;
			case R.id.close:
				finish();
				break;
		}
	}
}

/*
 * Refund request screen: the user picks a contract image, submit uploads it through UpLoadImage,
 * and its complete callback posts the returned image URL to the service-fee refund endpoint. Calls
 * must follow that order: onActivityResult sets isFinish, and only then does submit start the
 * upload. A 200 result sets RESULT_OK and closes the screen.
 */
package com.meltara.app.morning.activity.user;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.ImageUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.upLoadImage.IUpLoadImageUtil;
import com.meltara.app.morning.util.upLoadImage.UpLoadImage;

import org.json.JSONException;
import org.json.JSONObject;

public class MarginActivity extends BaseActivity implements
		View.OnClickListener, IUpLoadImageUtil {
	private Button marginsubmit;
	private ImageView addmarginimgbt;
	private UpLoadImage upLoadImage;
	private TextView timeHint;
	/**
	 * Set by onActivityResult; until then submit only shows a toast asking for a contract image.
	 */
	private boolean isFinish = false;

	public MarginActivity() {
		super(R.layout.activity_margin);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("申请退款");
		upLoadImage = new UpLoadImage(this);
	}

	@Override
	protected void initView() {
		marginsubmit = (Button) findViewById(R.id.margin_submit);
		addmarginimgbt = (ImageView) findViewById(R.id.add_margin_img_bt);
		timeHint = (TextView) getView(R.id.margin_time_hint);
	}

	@Override
	protected void setEvent() {
		// Requires a "time" extra; it is shown underlined in the HTML hint as the refund deadline.
		String time = getIntent().getExtras().getString("time");
		timeHint.setText(Html.fromHtml("服务费在 <u>" + time
				+ "</u> 前可申请退款<br><br>如果退款失败," + "在退款期内仍可以发起退款"));
	}

	@Override
	protected void setListener() {
		marginsubmit.setOnClickListener(this);
		addmarginimgbt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_margin_img_bt:
			upLoadImage.showDialog();
			break;
		case R.id.margin_submit:
			if (isFinish) {
				upLoadImage.uploadImage(Config.URL_UTIL_UTTOKEN_STORE, this);
			} else {
                MyUtil.showToast(mContext, "请选择合同图片", 0);
			}
			break;
		}
	}

	/*
	 * 选择图片返回后显示所选图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Recycles the previously shown bitmap before dealPic loads the chosen image into the
		// 190×130 dp preview.
		ImageUtils.recycleImageViewBitMap(addmarginimgbt);
		upLoadImage.dismissDialog();
		upLoadImage.dealPic(resultCode, data, addmarginimgbt,
				DensityUtils.dp2px(mContext, 190),
				DensityUtils.dp2px(mContext, 130));
		isFinish = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void complete(String imageUrl) {
		HttpUtil httpUtil = new HttpUtil(mContext,
				Config.URL_SERVICEFEE_SUBMITRETURN, TAG);
		httpUtil.add("picUrl", imageUrl);
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag)
					throws JSONException {
				// Only result 200 closes the screen; other results and network errors leave it
				// open for another try.
				if(json.getInt("result") == 200){
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
			}
		});
	}

	@Override
	public void error() {
		// Called by UpLoadImage when the image upload fails.
		MyUtil.showToast(mContext, "提交失败,请重试", 0);
	}
}

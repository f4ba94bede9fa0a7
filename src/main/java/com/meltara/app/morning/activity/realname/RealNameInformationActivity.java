/*
 * Shows the account's real-name verification status and details. The status code and verification
 * kind come from the intent. setText colours the status badge from the status code and sets the
 * title's right text. setEvent fetches the details, which Operation writes into three rows.
 * rightClick opens the form in change mode only while the status allows editing.
 */
package com.meltara.app.morning.activity.realname;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameInformationActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

	private CommonItem common_bianhao;
	private CommonItem common_space;
	private CommonItem common_mingcheng;

	private TextView statusTextView;
	/**
	 * Any value other than 1, 2 or 3, including the default -1, leaves the badge text empty and
	 * its colour 0, which is fully transparent.
	 */
	private int realNameStatus = -1; // 认证状态（1,提交认证；2：已认证；3：认证不通过）
	private int authType = 0;

	public RealNameInformationActivity() {
		super(R.layout.activity_real_name_infomation);
	}

	@Override
	protected void init() {
		authType = getIntent().getIntExtra(FillinRealNameInfoActivity.AUTH_TYPE, 0);
		realNameStatus = getIntent().getIntExtra("realNameStatus", -1);
		common_bianhao = (CommonItem) findViewById(R.id.common_bianhao);
		common_space = (CommonItem) findViewById(R.id.common_space);
		common_mingcheng = (CommonItem) findViewById(R.id.common_mingcheng);
		statusTextView = (TextView) findViewById(R.id.statusTextView);
		// The badge is drawn once from the intent value; the server response does not change it.
		setText();
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("实名认证");
	}

	@Override
	protected void setEvent() {
		HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_GET_REALNAME_INFOMATION, TAG);
		mHttpUtil.send(this);
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void rightClick(View v) {
		// Matches setText, which shows "修改" only for 1 and 3; with status 2 the right text is
		// empty and a tap does nothing.
		if (realNameStatus == 1 || realNameStatus == 3) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", FillinRealNameInfoActivity.CHANGE_REALNAME);
			bundle.putInt(FillinRealNameInfoActivity.AUTH_TYPE, authType);
			gotoActivity(FillinRealNameInfoActivity.class, bundle);
		}
	}

	private void setText() {
		String statusText = "";
		int color = 0;
		if (realNameStatus == 1) {
			color = 0xFFFF984C;
			statusText = "认证中";
			mTitleBar.setRightText("修改");
		} else if (realNameStatus == 2) {
			color = 0xFF50B25C;
			statusText = "已认证";
			mTitleBar.setRightText("");
		} else if (realNameStatus == 3) {
			color = 0xFFF73947;
			statusText = "认证失败";
			mTitleBar.setRightText("修改");
		}

		GradientDrawable gd = new GradientDrawable();//创建drawable
		// A radius far above the view's height rounds the ends fully, giving a pill-shaped
		// outline.
		gd.setCornerRadius(100f);
		gd.setStroke(1, color);
		gd.setColor(Color.TRANSPARENT);
		statusTextView.setTextColor(color);
		statusTextView.setBackgroundDrawable(gd);

		statusTextView.setText(statusText);
	}

	@Override
	public void Operation(JSONObject json, int key, int posTag) throws JSONException {
		if (json.getInt("result") == 200) {
			JSONObject jsonObject = json.getJSONObject("data");

			// Labels follow authType, with any value other than AUTH_PERSON showing the company
			// wording. getString throws JSONException if realName, idCard or phone is missing from
			// data.
			common_space.setLeftText(authType == FillinRealNameInfoActivity.AUTH_PERSON ? "姓名" : "公司名称", 16, 0xCC1F1F1F).setRightText(jsonObject.getString("realName"), 16, 0xFF848484);
			common_bianhao.setLeftText(authType == FillinRealNameInfoActivity.AUTH_PERSON ? "身份证" : "企业编号", 16, 0xCC1F1F1F).setRightText(jsonObject.getString("idCard"), 16, 0xFF848484);
			common_mingcheng.setLeftText("手机", 16, 0xCC1F1F1F).setRightText(jsonObject.getString("phone"), 16, 0xFF848484);

		} else {
			MyUtil.showToast(mContext, json.getString("msg"), 1);
		}
	}

	@Override
	public void ErrOperation(VolleyError error, int key, int posTag) {
	}
}

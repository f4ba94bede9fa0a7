/*
 * A form that submits or changes real-name verification for either a person or a company. The
 * authType extra switches every label, hint and example picture, and the type extra switches the
 * title. A picture comes back through UploadPhotoDialog into onActivityResult, which stores its
 * path. rightClick validates the fields in a fixed order, uploads the picture, then sends the form
 * with the key returned by the upload. On success Operation closes both this screen and
 * RealNameInformationActivity.
 */
package com.meltara.app.morning.activity.realname;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.UploadPhotoUtil;
import com.meltara.app.morning.view.CommonInputItem;
import com.meltara.app.morning.view.UploadPhotoDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FillinRealNameInfoActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

	/**
	 * Intent key shared with RealNameInformationActivity for passing the verification kind.
	 */
	public static final String AUTH_TYPE = "authType";
	
	public static final int ADD_REALNAME = 1;
	public static final int CHANGE_REALNAME = 2;
	public static final String TYPE = "type";
	
	public static final int AUTH_PERSON = 1;   //个人认证
	public static final int AUTH_COMPANY = 2; //企业认证
	
	private CommonInputItem nameInputItem;
	private CommonInputItem phoneInputItem;
	private CommonInputItem shenfenInputItem;

	@InjectView(R.id.pic_name_hint)
	TextView picNameHint;
	@InjectView(R.id.upload_pic_name_hint)
	TextView uploadPicNameHint;
	@InjectView(R.id.pic_example_hint)
	TextView picExampleHint;
	@InjectView(R.id.pic_example)
	ImageView picExample;
	private ImageView addImageView;

	private UploadPhotoUtil uploadPhotoUtil;
	private UploadPhotoDialog uploadPhotoDialog;
	/**
	 * Empty until a picture is chosen; rightClick refuses to submit while it is still empty.
	 */
	private String imagePath = "";

	/**
	 * A type of 0 when absent gets the change title, because only ADD_REALNAME selects the fill-in
	 * title.
	 */
	private int type = 0;
	/**
	 * Every check compares against AUTH_PERSON, so 0 gets the company labels; the minimum-length
	 * rule applies only to AUTH_COMPANY, so 0 skips it.
	 */
	private int authType = 0;

	public FillinRealNameInfoActivity() {
		super(R.layout.activity_fill_in_real_name);
	}

	@Override
	protected void init() {
		// Must run before initView, which writes into the injected hint views.
		ButterKnife.inject(this);
		type = getIntent().getIntExtra("type", 0);
		authType = getIntent().getIntExtra(AUTH_TYPE, 0);

		uploadPhotoUtil = new UploadPhotoUtil(mContext);
		uploadPhotoDialog = new UploadPhotoDialog(this, 1.59f, null);

		nameInputItem = (CommonInputItem) findViewById(R.id.nameInputItem);
		phoneInputItem = (CommonInputItem) findViewById(R.id.phoneInputItem);
		shenfenInputItem = (CommonInputItem) findViewById(R.id.shenfenInputItem);
		addImageView = (ImageView) findViewById(R.id.addImageView);
	}

	@Override
	protected void initView() {
		mTitleBar.setRightText("提交");
		mTitleBar.setTitleText(type == ADD_REALNAME ? "填写认证信息" : "修改认证信息");

		nameInputItem.setTextView(authType == AUTH_PERSON ? "姓名" : "公司名称").setEditTextHint(authType == AUTH_PERSON ? "请输入姓名" : "填写开户许可证上的公司名称").setBottomDividerVisable(false).setEditTextMaxLenth(25).setEditTextWidth(250);
		// The maximum length of 11 matches the exact-length check in rightClick.
		phoneInputItem.setTextView("手机号").setEditTextHint("请输入手机号").setEditTextInputType(InputType.TYPE_CLASS_PHONE).setEditTextMaxLenth(11).setEditTextWidth(200).setBottomDividerVisable(false);
		shenfenInputItem.setTextView(authType == AUTH_PERSON ? "身份证" : "企业编号").setEditTextHint(authType == AUTH_PERSON ? "请输入身份证" : "填写营业执照上的企业编号").setEditTextMaxLenth(18).setEditTextWidth(250).setBottomDividerVisable(false);

		picNameHint.setText(authType == AUTH_PERSON ? "身份证照片" : "营业执照");
		uploadPicNameHint.setText(authType == AUTH_PERSON ? "请上传身份证清晰照片" : "请上传营业执照清晰照片");
		picExampleHint.setText(authType == AUTH_PERSON ? "身份证照片示例" : "营业执照示例");
		picExample.setImageResource(authType == AUTH_PERSON ? R.drawable.real_name_simple : R.drawable.icon_business_license);
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {
		addImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadPhotoDialog.showDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to the dialog; only a successful pick replaces the preview and
		// imagePath.
		uploadPhotoDialog.onActivityResult(requestCode, resultCode, data, new UploadPhotoDialog.OnGetImageSuccessListener() {
			@Override
			public void success(Bitmap bitmap, String path) {
				addImageView.setImageBitmap(bitmap);
				imagePath = path;
			}
		});
	}

	@Override
	public void rightClick(View v) {
		final String name = nameInputItem.getEditTextString();
		final String phone = phoneInputItem.getEditTextString();
		final String shenfenzheng = shenfenInputItem.getEditTextString();
		// The first failing check shows its toast and stops. For example, a company number "123"
		// gets the under-4 message. The phone length is checked last, so a 10-digit phone with no
		// picture first gets the picture message.
		if (TextUtils.isEmpty(name)) {
			MyUtil.showToast(mContext, authType == AUTH_PERSON ? "姓名不能为空" : "公司名称不能为空", 1);
		} else if (TextUtils.isEmpty(phone)) {
			MyUtil.showToast(mContext, "手机号不能为空", 1);
		} else if (TextUtils.isEmpty(shenfenzheng)) {
			MyUtil.showToast(mContext, authType == AUTH_PERSON ? "身份证不能为空" : "企业编号不能为空", 1);
		} else if (shenfenzheng.length() < 4 && authType == AUTH_COMPANY) {
			MyUtil.showToast(mContext, "企业编号不能小于4位", 0);
		}else if (TextUtils.isEmpty(imagePath)) {
			MyUtil.showToast(mContext, "您还未上传图片", 1);
		} else if (phone.length() != 11) {
			MyUtil.showToast(mContext, "手机号码格式不正确", 1);
		} else {
			// The form is sent only from complete, so it always carries the key the upload
			// returned.
			uploadPhotoUtil.upload(Config.URL_UTIL_UTTOKEN, imagePath, new UploadPhotoUtil.UploadUtilListener() {

				@Override
				public void complete(String key) {
					HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_ACCOUT_ADDORUPDATEUSER, TAG);
					httpUtil.add("accountName", name);
					httpUtil.add("mobile", phone);
					httpUtil.add("idcard", shenfenzheng);
					httpUtil.add("idcardphoto", key);
					// Sent as the string "1" or "2".
					httpUtil.add("type", "" + authType);
					httpUtil.send(FillinRealNameInfoActivity.this, false);
				}
			});
		}
	}

	@Override
	public void Operation(JSONObject json, int key, int posTag) throws JSONException {
		// Dismissed on both outcomes so the progress dialog never stays up.
		HttpDialog.dismiss();
		if (json.getInt("result") == 200) {
			MyUtil.showToast(mContext, json.getString("msg"), 1);
			// Also closes the info screen, so the user returns to the screen before it and that
			// screen is not left showing the old status.
			AppManager.getAppManager().finishActivity(RealNameInformationActivity.class);
			finish();
		} else {
			MyUtil.showToast(mContext, json.getString("msg"), 1);
		}
	}

	@Override
	public void ErrOperation(VolleyError error, int key, int posTag) {
		HttpDialog.dismiss();
	}
}

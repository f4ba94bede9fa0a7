/*
 * Lets the user write a short notice and publish it to the shops picked on another screen. The
 * content field's watcher counts down the characters left out of 80. onClick opens the shop
 * picker, and onActivityResult stores the string it returns in selected. rightClick, the title
 * bar's right button, checks the content and selected, then posts both. A server "result" of 200
 * closes the screen; any other result shows the server's "msg".
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 添加公告
 */
public class AddNoticeActivity extends BaseActivity {

	/**
	 * Shop selection returned by the picker as one string; it stays null until a pick comes back,
	 * and rightClick refuses to publish without it.
	 */
	private String selected;
	private EditText contentEditText;
	private TextView numberTextView;

	public AddNoticeActivity() {
		super(R.layout.activity_add_notice);
	}

	@Override
	protected void init() {
		numberTextView = findViewById(R.id.numberTextView);
		contentEditText = findViewById(R.id.contentEditText);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("添加公告");
		mTitleBar.setRightText("发布");
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The warning fires at 80 or more characters, but the text is not trimmed here;
				// the counter always shows 80 minus the length, e.g. 30 characters shows 50.
				if (s.length() >= 80) {
					MyUtil.showToast(mContext, "字数已达到上限", Toast.LENGTH_SHORT);
				}
				numberTextView.setText((80 - s.length()) + "");
			}
		});
	}

	@Override
	public void rightClick(View v) {
		String string = getViewText(R.id.contentEditText);
		// Empty content is checked before the shop selection, so only the first missing item is
		// reported.
		if (TextUtils.isEmpty(string)) {
			MyUtil.showToast(mContext, "公告内容不能为空", Toast.LENGTH_LONG);
		} else if (TextUtils.isEmpty(selected)) {
			MyUtil.showToast(mContext, "还未选择店铺", Toast.LENGTH_LONG);
		} else {
			HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_NOTICE_ADD, TAG);
			httpUtil.add("content", string);
			httpUtil.add("stores", selected);
			httpUtil.send(new HttpInterface.HttpUtilListener() {
				@Override
				public void Operation(JSONObject jsonObject, int openid, int posTag) throws JSONException {
					// Only a result code of 200 closes the screen; the server's message is shown
					// for anything else.
					if (jsonObject.getInt("result") == 200) {
						finish();
						MyUtil.showToast(mContext, "公告添加成功", Toast.LENGTH_LONG);
					} else {
						MyUtil.showToast(mContext, jsonObject.getString("msg"), Toast.LENGTH_LONG);
					}
				}

				@Override
				public void ErrOperation(VolleyError volleyError, int path, int posTag) {
				}
			});
		}
	}

	/**
	 * Sends the current selection and fixed flags to the picker and waits under request code 1,
	 * the code onActivityResult checks.
	 */
	public void onClick(View v) {
		Intent intent = new Intent(mContext, LifeSelectShopCompassActivity.class);
		intent.putExtra("selected", selected);
		intent.putExtra("isHasRecord", false);
		intent.putExtra("addNotice", true);
		intent.putExtra("type", "3");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The returned string replaces the whole selection; a cancelled pick leaves the
			// previous value in place.
			selected = data.getStringExtra("selected");
		}
	}
}

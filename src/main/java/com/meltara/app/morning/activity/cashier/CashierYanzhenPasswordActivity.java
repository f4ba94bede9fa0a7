/*
 * Asks for the store manager's password before a cashier's password may be changed. On submit, the
 * typed entry is hashed with MyUtil.getMD5, lowercased and posted for checking. The server's
 * message is shown in every reply, and only a 200 result opens CashierChangePasswordActivity,
 * passing on the cashier id from this screen's own extras.
 */
package com.meltara.app.morning.activity.cashier;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierYanzhenPasswordActivity extends BaseActivity {
	public CashierYanzhenPasswordActivity() {
		super(R.layout.activity_cashier_yanzhen_password);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("修改密码");
		this.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						EditText pwd = (EditText) findViewById(R.id.dianzhang_pwd);
						String strPwd = pwd.getText().toString();
						// An empty entry only shows a prompt and sends no request.
						if (strPwd == null || strPwd.equals("")) {
							MyUtil.showToast(
									CashierYanzhenPasswordActivity.this,
									"请输入店长密码", 10);
						} else {
							HttpUtil u = new HttpUtil(
									CashierYanzhenPasswordActivity.this,
									Config.URL_CHECK_MANAGER_PASSWORD,
									"URL_CHECK_MANAGER_PWD");
							// The lowercased MD5 string from MyUtil is sent in place of the typed
							// text.
							u.add("password", MyUtil.getMD5(strPwd).toLowerCase());

							u.send(new HttpInterface.HttpUtilListener() {

								@Override
								public void Operation(JSONObject jb, int result,
										int status) throws JSONException {
									MyUtil.showToast(
											CashierYanzhenPasswordActivity.this,
											jb.getString("msg"),
											10);

									if (jb.getInt("result") == 200) {
										Intent intent = new Intent(
												CashierYanzhenPasswordActivity.this,
												CashierChangePasswordActivity.class);
										// Forward the id string that CashierInfoActivity put into
										// the extras.
										intent.putExtra("id",
												getIntent().getExtras()
														.getString("id"));
										startActivity(intent);
										// Finish so that pressing back on the change screen skips
										// this check.
										finish();
									}
								}

								@Override
								public void ErrOperation(VolleyError error,
										int result, int status) {

								}
							});
						}

					}
				});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void setEvent() {

	}

}

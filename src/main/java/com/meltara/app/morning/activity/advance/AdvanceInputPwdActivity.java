/*
 * Prompts for a password and hands it back to the calling screen. Either the submit button or the
 * keyboard's "next" action checks that it has at least six characters. If so, setPasswordResult
 * returns its lowercase MD5 as the "password" extra with RESULT_OK and finishes; shorter input
 * only shows a toast and keeps the screen open.
 */
package com.meltara.app.morning.activity.advance;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.MyUtil;

/**
 * 提现输入密码
 */
public class AdvanceInputPwdActivity extends BaseActivity {
	private EditText et_password;

	public AdvanceInputPwdActivity() {
		super(R.layout.activity_advance_input_pwd);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("输入密码");
		// Looked up here in init so that setListener can attach the editor listener to it.
		et_password = (EditText) findViewById(R.id.advance_input_pwd);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setEvent() {
		
	}

	@Override
	protected void setListener() {
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = getViewText(et_password);
				// Counted in characters: "12345" is rejected, "123456" is accepted.
				if (password.length() < 6) {
					MyUtil.showToast(mContext, "密码长度至少6位", Toast.LENGTH_LONG);
				} else {
					setPasswordResult(password);
				}
			}
		});

		et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Stays false for other actions or short input, leaving the keyboard's default
				// handling in place.
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					String password = getViewText(et_password);
					if (password.length() < 6) {
						MyUtil.showToast(mContext, "密码长度至少6位", Toast.LENGTH_LONG);
					} else {
						setPasswordResult(password);// 输入正确，返回
						result = true;
					}
				}
				return result;
			}
		});
	}

	/**
	 * 输入密码正确的时候传递数据回去
	 */
	private void setPasswordResult(String password) {
		Intent intent = new Intent();
		// The caller reads the "password" extra and only ever receives the hashed value.
		intent.putExtra("password",
				MyUtil.getMD5(password).toLowerCase());
		setResult(RESULT_OK, intent);
		finish();
	}
}

/*
 * Last step of a withdrawal: the user enters the code received on the phone whose ending digits
 * arrive in the revMobilePhone extra, and submitting posts it with the cashId from the launching
 * intent (tag 1). The send button asks for a new code (tag 2) and restarts a TimeButton countdown
 * once that request succeeds; the countdown also starts on opening when the isShouldStartTime
 * extra is true. A successful verify closes AdvanceActivity through AppManager, opens the
 * withdrawal records and finishes this screen.
 */
package com.meltara.app.morning.activity.advance;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.TimeButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceInputCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText codeEditText;
    private Button submitButton;
    private TimeButton sendCodeButton;
    private TextView inputCodeHintTv;
    private TextView changePhoneTv;

    public AdvanceInputCodeActivity() {
        super(R.layout.activity_advance_input_code);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("填写校验码");
    }

    @Override
    protected void initView() {
        inputCodeHintTv = (TextView) getView(R.id.advance_input_code_hint);
        changePhoneTv = (TextView) getView(R.id.advance_change_phone);
        submitButton = (Button) findViewById(R.id.submitButton);
        sendCodeButton = (TimeButton) findViewById(R.id.sendCodeButton);
        codeEditText = (EditText) findViewById(R.id.codeEditText);
        inputCodeHintTv.setText("请输入手机尾号" + getIntent().getExtras().getString("revMobilePhone") + "收到的验证码");
    }

    @Override
    protected void setEvent() {
        // Posted so the countdown starts once the button is laid out; without the extra,
        // getBoolean returns false and it does not start.
        sendCodeButton.post(new Runnable() {
            @Override
            public void run() {
                if (getIntent().getExtras().getBoolean("isShouldStartTime")) {
                    sendCodeButton.start();
                }
            }
        });
    }

    @Override
    protected void setListener() {
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyUtil.changeViewSelect(submitButton, s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Submit starts inactive until a code is typed.
        MyUtil.changeViewSelect(submitButton, false);
        submitButton.setOnClickListener(this);
        changePhoneTv.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // Greys the button while counting down; complete restores only the white text.
        sendCodeButton.setTimeButtonListener(new TimeButton.TimeButtonListener() {

            @Override
            public void start() {
                sendCodeButton.setTextColor(0xff6d6d70);
                sendCodeButton.setBackgroundResource(R.drawable.bg_grey_button_corners_3dp);
            }

            @Override
            public void complete() {
                sendCodeButton.setTextColor(0xffffffff);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                if (!isTvEmpty(codeEditText, "请输入验证码")) {
                    postHttp(Config.URL_WITHDRAW_VERIFY, 1, true);
                }
                break;
            case R.id.advance_change_phone:
                // Passes the same extras on, so the phone-change screen gets the cashId and phone
                // ending too.
                gotoActivity(AdvanceUpdatePhoneWayActivity.class, getIntent().getExtras());
                break;
            case R.id.sendCodeButton:
                // The countdown is not started here; it starts only when the resend reply
                // succeeds.
                postHttp(Config.URL_WITHDRAW_RESENT, 2, true);
                break;
        }
    }

    @Override
    protected void addHttpParams(HttpUtil http, int tag) {
        // Both requests send cashId and whatever is in the code field, which may be empty for a
        // resend.
        http.add("cashId", getIntent().getExtras().getString("cashId"));
        http.add("code", getViewText(codeEditText));
    }

    @Override
    protected void httpOperation(JSONObject json, int tag, int poiTag) throws JSONException {
        if(json.getInt("result")==200){
            if(tag==1){
                new DialogFactory().getDialog(mContext, "提现成功", "确定", new DialogFactory.MDialogListener() {
                    @Override
                    public void leftbt(int which) {
                        // AdvanceActivity is closed before the records open, so the flow ends on
                        // the record list.
                        AppManager.getAppManager().finishActivity(AdvanceActivity.class);
                        gotoActivity(AdvanceRecordActivity.class, null);
                        finish();
                    }

                    @Override
                    public void rightbt(int which) {

                    }
                });
            }else {
                MyUtil.showToast(mContext, json.getString("msg"), Toast.LENGTH_SHORT);
                // A successful resend shows the server message and restarts the countdown; a
                // failed one only shows the message.
                sendCodeButton.start();
            }
        }else{
            MyUtil.showToast(mContext, json.getString("msg"), Toast.LENGTH_SHORT);
        }
    }
}

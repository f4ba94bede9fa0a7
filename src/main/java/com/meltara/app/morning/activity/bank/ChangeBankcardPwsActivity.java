/*
 * Asks for the user's password before a bank card change and reports success to the caller with
 * RESULT_OK. When the screen opens it queries the lock status. If the account is locked, a dialog
 * that cannot be cancelled lets the user close the screen or call customer service. The call
 * option sets the call flag, and onResume then closes the screen when the user returns. The
 * password is submitted from the button or the keyboard's next action, and any failure is shown in
 * a dialog whose buttons depend on the result code.
 */
package com.meltara.app.morning.activity.bank;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBankcardPwsActivity extends BaseActivity implements
        HttpInterface.HttpUtilListener {

    private EditText et_password;
    private DialogFactory dialogFactory = new DialogFactory();
    /**
     * Set when the user picks the call option in the locked-account dialog; onResume reads it to
     * close this screen once the user comes back.
     */
    private boolean call = false;

    public ChangeBankcardPwsActivity() {
        super(R.layout.activity_advance_input_pwd);
    }

    @Override
    protected void init() {
        et_password = (EditText) findViewById(R.id.advance_input_pwd);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("用户验证");
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_CHECKPWD_LOCK, TAG);
        // The lock check sends no parameters; its reply goes to this activity's Operation.
        httpUtil.send(this);
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword(getViewText(et_password));
            }
        });
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Only the keyboard's next action submits; returning true consumes it, and other
                // actions fall through to the default handling.
                boolean send = false;
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    checkPassword(getViewText(et_password));
                    send = true;
                }
                return send;
            }
        });
    }

    @Override
    public void Operation(JSONObject mjson, int key, int posTag) throws JSONException {
        // The lock status is read only on a 200 result; any status other than 1 leaves the form
        // open for input.
        if (mjson.getInt("result") != 200) {
            MyUtil.showToast(mContext, mjson.getString("msg"), Toast.LENGTH_LONG);
        } else if (mjson.getInt("status") == 1) {
            dialogFactory.getDialog(mContext, "您的账号已经锁定，请联系客服解除锁定", "取消", "联系客服", new DialogFactory.MDialogListener() {
                @Override
                public void rightbt(int key) {
                    call = true;
                    MyUtil.callPeople2(mContext).setCancelable(false);
                }

                @Override
                public void leftbt(int key) {
                    // Cancelling closes the whole screen, since a locked account cannot go on to
                    // verify.
                    finishWithAnim();
                }
            }).setCancelable(false);
        }
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {

    }

    private void checkPassword(String password) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_CHECK_PWD, TAG);
        // Only the lowercased MD5 string from MyUtil.getMD5 is added to the request; the raw
        // password is not.
        httpUtil.add("pwd", MyUtil.getMD5(password).toLowerCase());
        httpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject result, int key, int posTag) throws JSONException {
                // Kept final so the dialog listener below can still read the code after this
                // method returns.
                final int resultCode = result.getInt("result");
                if (resultCode == 200) {
                    // RESULT_OK with no data is the only signal the caller gets that verification
                    // passed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    dialogFactory.getDialog(mContext, result.getString("msg"), "联系客服修改", "确认", new DialogFactory.MDialogListener() {
                        @Override
                        public void rightbt(int key) {
                            // Confirming closes the screen only for code -110; for any other code
                            // the form stays open for another try.
                            if (resultCode == -110)
                                finish();
                        }

                        @Override
                        public void leftbt(int key) {
                            // The dialog returned by MyUtil.callPeople3 is made non-cancelable,
                            // like the one in the lock flow.
                            MyUtil.callPeople3(mContext).setCancelable(false);
                        }
                    }).setCancelable(false);
                }
            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {

            }
        });
    }

    @Override
    public void leftClick(View v) {
        finishWithAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but closes the screen only after the call option was chosen.
        if (call) {
            finishWithAnim();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes with the custom animation, and super still gets the event
            // afterwards.
            finishWithAnim();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithAnim() {
        // Calling overridePendingTransition right after finish replaces the default exit animation
        // with the slide-out one.
        finish();
        overridePendingTransition(R.anim.none, R.anim.actionsheet_dialog_out);
    }
}

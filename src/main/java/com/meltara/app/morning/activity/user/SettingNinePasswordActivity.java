/*
 * Lets the user draw a new gesture password through NinePointView. Once the view reports success,
 * the listener stores that a password exists and resets the lock type to 1. It then returns
 * RESULT_OK with the HAS_NINE_PASSWORD extra to NinePasswordActivity, which reads it in
 * onActivityResult, and closes one second later.
 */
package com.meltara.app.morning.activity.user;

import android.content.Intent;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.nine.NinePointView;
import com.meltara.app.morning.view.nine.onSetPasswordListener;

/**
 * 设置密码
 *
 */
public class SettingNinePasswordActivity extends BaseActivity {
    private NinePointView ninePointView;
    private boolean hasNinePassword;

    public SettingNinePasswordActivity() {
        super(R.layout.activity_setting_nine_password);
    }
    @Override
    protected void init() {
        ninePointView = (NinePointView) findViewById(R.id.ninePointview);
        // Read from the extra that NinePasswordActivity sets when launching this screen; false if
        // absent.
        hasNinePassword = getIntent().getBooleanExtra(NinePasswordActivity.HAS_NINE_PASSWORD,false);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("手势密码");
    }
    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        ninePointView.setPassword("为了您的账户安全，请设置手势密码", new onSetPasswordListener() {
            @Override
            public void operation() {
                hasNinePassword = true;
                SPUtils.put(mContext, NinePasswordActivity.HAS_NINE_PASSWORD, true);
                // Every successful set resets the lock type to 1, whatever was chosen before.
                SPUtils.put(mContext,NinePasswordActivity.TYPE_NINE_PASSWORD,1);
                MyUtil.showToast(mContext, "设置成功",0);
                Intent intent = new Intent();
                intent.putExtra(NinePasswordActivity.HAS_NINE_PASSWORD, hasNinePassword);
                // The result is set before finish, so the caller receives RESULT_OK with the new
                // flag.
                setResult(RESULT_OK, intent);
                // finish is posted through the title bar view to run 1000 ms later, so the screen
                // stays open while the success toast shows.
                mTitleBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });

    }

}

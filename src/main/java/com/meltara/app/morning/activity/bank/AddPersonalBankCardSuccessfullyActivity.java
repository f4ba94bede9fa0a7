/*
 * Final screen of card binding. It records bankBindStatus as true through SPUtils and sends every
 * exit (the submit button, the title bar's left button and the Back key) to
 * TixianHomePageActivity.
 */
package com.meltara.app.morning.activity.bank;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.realname.TixianHomePageActivity;
import com.meltara.app.morning.util.SPUtils;

/**
 * 成功提示
 */
public class AddPersonalBankCardSuccessfullyActivity extends BaseActivity implements View.OnClickListener{

    private Button submitButton;

    public AddPersonalBankCardSuccessfullyActivity() {
        super(R.layout.activity_add_personal_bankcard_successfully);
    }

    @Override
    protected void init() {
        // The flag is written in init, so it is stored as soon as this screen is created, before
        // any button is pressed.
        SPUtils.put(getApplicationContext(), "bankBindStatus",true);
        submitButton = (Button) findViewById(R.id.submitButton);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("添加银行卡");
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                gotoLifeCircleActivity();
                break;
            default:
                break;
        }
    }

    private void gotoLifeCircleActivity(){
        Intent intent = new Intent(mContext, TixianHomePageActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if TixianHomePageActivity is already in the task, the
        // activities above it, including this binding flow, are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void leftClick(View v) {
        gotoLifeCircleActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            gotoLifeCircleActivity();
            // Returning true consumes Back, so the default finish is skipped and the user goes to
            // TixianHomePageActivity instead of the previous binding screen.
            return true;
        }else
            return super.onKeyDown(keyCode, event);
    }
}

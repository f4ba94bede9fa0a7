package com.meltara.app.morning.activity.bank;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;

/**
 * 添加银行卡
 */
public class AddPersonalBankCardSendMoneyActivity extends BaseActivity implements View.OnClickListener{

    private Button submitButton;
    private EditText cardNumberEditText;
    private ImageView infoImageView;
    private TextView usernameTextView;
    private TextView tv1;
    private TextView tv2;
    public AddPersonalBankCardSendMoneyActivity() {
        // This uses the same layout as AddPersonalBankCardActivity. Only the submit button has
        // behaviour here: clicks on infoImageView reach the default branch and do nothing.
        super(R.layout.activity_add_personal_bankcard);
    }

    @Override
    protected void init() {
        submitButton = (Button) findViewById(R.id.submitButton);
        cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
        infoImageView = (ImageView) findViewById(R.id.infoImageView);
        usernameTextView = (TextView) findViewById(R.id.usernameTextView);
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
        infoImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                // No extras are passed, so the phone step receives a null bank name, bank code and
                // card number.
                gotoActivity(AddPersonalBankCardPhoneActivity.class, null);
                break;
            default:
                break;
        }
    }
}

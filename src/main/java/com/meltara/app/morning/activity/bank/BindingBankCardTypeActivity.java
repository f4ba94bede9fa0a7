/*
 * Lets the user choose between a personal and a business account before adding a bank card. The
 * personal choice first fetches the account's real name and passes it to
 * AddPersonalBankCardActivity. The business choice opens CorporateBankActivity directly.
 */
package com.meltara.app.morning.activity.bank;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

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

/**
 * 绑定银行卡-选择银行卡类型
 */
public class BindingBankCardTypeActivity extends BaseActivity implements View.OnClickListener {
	private CommonItem personalBankCommonItem,businessBankCommonItem;

    public BindingBankCardTypeActivity() {
    	super(R.layout.activity_binding_bank_card_type);
    }

    @Override
    protected void init() {
    	personalBankCommonItem = (CommonItem) findViewById(R.id.personalBankCommonItem);
    	businessBankCommonItem = (CommonItem) findViewById(R.id.businessBankCommonItem);
    }

    @Override
    protected void initView() {
    	mTitleBar.setTitleText("账户类型");
    	// Both rows get the same text size, color, grey right arrow and padding, and both hide
    	// their bottom divider.
    	personalBankCommonItem.setLeftText("个人银行账户",16,0xCC2C2C2C).setRightImage(R.drawable.arrow_right_grey, 15,10,10).setBottomDividerVisable(false).setPaddingg(0,17,0,13);
    	businessBankCommonItem.setLeftText("企业银行账户",16,0xCC2C2C2C).setRightImage(R.drawable.arrow_right_grey, 15,10,10).setBottomDividerVisable(false).setPaddingg(0,17,0,13);
    }

    @Override
    protected void setListener() {
    	personalBankCommonItem.setOnClickListener(this);
    	businessBankCommonItem.setOnClickListener(this);
    }

    @Override
    protected void setEvent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.personalBankCommonItem://个人银行账户
			// The personal form receives realName in its bundle, so it opens only after this
			// lookup returns 200. Other results toast msg, and network errors toast a fixed
			// failure text; in both cases the user stays on this screen.
			HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_ACCOUNT_GET_REALNAME, "URL_ACCOUNT_GET_REALNAME");
			httpUtil.send(new HttpInterface.HttpUtilListener() {
				@Override
				public void Operation(JSONObject result, int type, int flag)
						throws JSONException {
					if (result.getInt("result") == 200) {
						Bundle bundle = new Bundle();
						bundle.putString("realName",
								result.getString("realName"));
						gotoActivity(AddPersonalBankCardActivity.class, bundle);
					} else {
						MyUtil.showToast(mContext, result.getString("msg"),
								Toast.LENGTH_LONG);
					}
				}
				@Override
				public void ErrOperation(VolleyError error, int type, int flag) {
					MyUtil.showToast(mContext, "获取个人实名信息失败", 1);
				}
			});
			break;
		case R.id.businessBankCommonItem://企业银行账户
			// Business accounts need no lookup and open with no extras.
			gotoActivity(CorporateBankActivity.class, null);
			break;
		}
    }

}

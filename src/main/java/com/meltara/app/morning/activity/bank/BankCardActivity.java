/*
 * Shows the user's bound bank card and decides which card actions are offered. After the first
 * layout pass, initView sizes the card area from its width and requests the bind list, and
 * onResume requests it again each time the screen returns. httpOperation reads the reply into
 * bankBindStatus and fills the card views. setBankStatusView then picks which of the card,
 * continue-verification, unbind and add views are visible. onClick reads the same status to
 * continue verification, start a new binding or offer unbinding; a confirmed unbind sends its own
 * request and closes the screen on success.
 */
package com.meltara.app.morning.activity.bank;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.util.loadImage.ImageLoader;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class BankCardActivity extends BaseActivity {
    private RelativeLayout relativeLayout;
    private TextView overTextView;
    /**
     * Bind state from the last bind-list reply, with the codes listed in setBankStatusView. It
     * stays 0 until a reply sets it, so clicks before then are handled as the pending-verification
     * case.
     */
    private int bankBindStatus;
    private DialogFactory dialogFactory;
    private ImageView bigLogoIv;
    private View addLayout;
    private TextView unbindTextView;
    private ImageLoader imageLoader;
    private final int CHECK_PWD = 2;

    public BankCardActivity() {
        super(R.layout.activity_bankcard);
    }

    @Override
    protected void init() {
        dialogFactory=new DialogFactory();
        overTextView=(TextView) getView(R.id.tv_over);
        addLayout = findViewById(R.id.layout_add);
        unbindTextView=(TextView) findViewById(R.id.unbindTextView);
        mTitleBar.setTitleText("我的银行卡");
        imageLoader=new ImageLoader(mContext);
        relativeLayout=(RelativeLayout)findViewById(R.id.bankcard_bg);
        bigLogoIv=(ImageView) getView(R.id.bankcard_big_logo);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void setEvent() {
    }

    /**
     * Dispatches by view id and acts only when bankBindStatus allows it: continue verification
     * only while pending (0), add a card only when none is bound (2), unbind in states 0 or 1.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_over:
            if (bankBindStatus == 0) {
                Bundle bundle=new Bundle();
                // Passing shouldTiming false keeps BankInputPayMoneyActivity from starting its
                // code countdown on its own when it is reached from here.
                bundle.putBoolean("shouldTiming", false);
                gotoActivity(BankInputPayMoneyActivity.class, bundle);
            }
            break;
        case R.id.layout_add:
            if (bankBindStatus == 2) {
                gotoActivity(BindingBankCardTypeActivity.class, null);
            }
            break;
        case R.id.unbindTextView:
            if (bankBindStatus == 1 || bankBindStatus == 0) {
            	showDialog();
            }
            break;
        }
    }

    private void showDialog() {
        // Only the right button (确认) runs code; the left button's callback is empty.
        dialogFactory.getDialog(mContext, "提示", "确定解除该账号绑定的银行卡？", "取消", "确认",new DialogFactory.MDialogListener() {
            @Override
            public void rightbt(int flag) {
                // The unbind request is sent 400 ms after the confirm click, posted through the
                // title bar view.
                mTitleBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            HttpUtil httpUtil = new HttpUtil(mContext,Config.URL_BANK_BINDING_UNBINDING, "URL_BANK_BINDING_UNBINDING");
                            httpUtil.send(new HttpInterface.HttpUtilListener() {
                                @Override
                                public void Operation(JSONObject result,int type, int flag) throws JSONException {
                                    if (result.getInt("result")==200) {
                                        MyUtil.showToast(mContext, "解除绑定成功", 1);
                                        // Stores boolean false under the bankBindStatus preference
                                        // key, unlike the int status kept in the field, then
                                        // closes this screen.
                                        SPUtils.put(getApplicationContext(), "bankBindStatus", false);
                                        finish();
                                    }else {
                                        MyUtil.showToast(mContext,result.getString("msg"), 1);
                                    }
                                }
                                @Override
                                public void ErrOperation(VolleyError error,int type, int flag) {}
                            });
                    }
                }, 400);
            }
            @Override
            public void leftbt(int flag) {}
        });
    }

    @Override
    protected void httpOperation(JSONObject responseData, int type, int flag) throws JSONException {
        if (responseData.getInt("result") == 200) {
            JSONObject Data = responseData.getJSONObject("data");
            // A reply without bigLogo means no card is bound. The status becomes 2 whatever else
            // data holds, and none of the card views are filled.
            if(Data.isNull("bigLogo")){
                bankBindStatus=2;
            }else{
                // The card background becomes a rounded rectangle in the bank's bgColor with a 3
                // dp radius. Color.parseColor throws IllegalArgumentException on a malformed color
                // string.
                int roundRadius = DensityUtils.dp2px(mContext, 3);
                int fillColor = Color.parseColor(Data.getString("bgColor"));
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(fillColor);
                gd.setCornerRadius(roundRadius);
                // setBackground exists only from API 16; older devices take the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    relativeLayout.setBackground(gd);
                } else {
                    relativeLayout.setBackgroundDrawable(gd);
                }
                L.e("", Data.getString("bigLogo"));
                L.e("", Data.getString("littleLogo"));
                imageLoader.DisplayImage(Data.getString("bigLogo"),(ImageView)getView(R.id.bankcard_big_logo),false);
                imageLoader.DisplayImage(Data.getString("littleLogo"),(ImageView)getView(R.id.bankcard_logo),false);
                ((TextView) getView(R.id.bankcard_name)).setText(Data.getString("bankName"));
                ((TextView) getView(R.id.bankcard_no)).setText(Data.getString("bankNo"));
                ((TextView) getView(R.id.bankcard_type)).setText(Data.getString("cardType"));
                bankBindStatus = Data.getInt("status");
            }
        } else {
            // Any non-200 result shows the server msg in a dialog, and either button closes the
            // screen. The visibility update below still runs with the status left from before.
            new DialogFactory().getDialog(mContext,responseData.getString("msg"), "确定",new DialogFactory.MDialogListener() {
                @Override
                public void leftbt(int flag) {
                    finish();
                }
                @Override
                public void rightbt(int flag) {
                   finish();
                }
            });
        }
        showFrameLayout();
        setBankStatusView();
    }

    @Override
    protected void initView() {
        // The width is known only after layout, so sizing waits for the first global layout pass.
        // The listener removes itself at the end so sizing and the first request run once.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = relativeLayout.getWidth();
                ViewGroup.LayoutParams linearParams = relativeLayout
                        .getLayoutParams();
                // Keeps the card at a 612:222 ratio. A 1080 px width gives 1080*222/612 = 391 px
                // after integer division. The big logo becomes a square with that same side.
                linearParams.height = width * 222 / 612;
                relativeLayout.setLayoutParams(linearParams);
                ViewGroup.LayoutParams bigLogoParams = bigLogoIv
                        .getLayoutParams();
                bigLogoParams.height = width * 222 / 612;
                bigLogoParams.width = width * 222 / 612;
                bigLogoIv.setLayoutParams(bigLogoParams);
                // The first load is sent only after sizing, so the card already has its shape when
                // the reply fills it.
                postHttp(Config.URL_BANK_GETBINDLIST,0, true);
                hideFrameLayout();
                relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the bind state whenever the screen comes back, for example after verification
        // or a new binding, so the visible actions match the server.
        postHttp(Config.URL_BANK_GETBINDLIST, 0, false);
    }
    
    /**
     * Any status other than 0, 1 or 2 leaves every visibility unchanged.
     */
    private void setBankStatusView(){
    	if (bankBindStatus == 0) {// 状态 0:待验证， 1：绑定成功  ，2：无绑定银行卡
			relativeLayout.setVisibility(View.VISIBLE);
			overTextView.setVisibility(View.VISIBLE);
			overTextView.setText("继续验证");
			unbindTextView.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
		} else if(bankBindStatus == 1){
			relativeLayout.setVisibility(View.VISIBLE);
			overTextView.setVisibility(View.GONE);
			unbindTextView.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
		} else if (bankBindStatus == 2) {
			unbindTextView.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
			overTextView.setVisibility(View.GONE);
		}
    }
}

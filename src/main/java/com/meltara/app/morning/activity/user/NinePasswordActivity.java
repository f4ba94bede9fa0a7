/*
 * Shows and edits the gesture-password settings kept in shared preferences through SPUtils. init
 * reads three stored values (the on/off flag, whether a password exists, and the lock type, which
 * defaults to 1) and looks up the views. initView and setListener both use those fields, so init
 * has to run first. Clicks flip the on/off flag, choose lock type 0 or 1, or open
 * SettingNinePasswordActivity with request code 1. When that screen returns RESULT_OK,
 * onActivityResult refreshes hasNinePassword and redraws the switch and the button.
 */
package com.meltara.app.morning.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;

/**
 * 手势密码设置
 *
 */
public class NinePasswordActivity extends BaseActivity {
    /**
     * Preference keys. HAS_NINE_PASSWORD is also the intent extra key passed to and returned by
     * SettingNinePasswordActivity.
     */
    public static final String OPEN_NINE_PASSWORD = "openNinePassword";
    public static final String HAS_NINE_PASSWORD = "hasNinePassword";
    public static final String  TYPE_NINE_PASSWORD = "TYPE_NINE_PASSWORD";
    private ImageView img_status;
    private boolean openNinePassword, hasNinePassword;
    /**
     * 0 selects the mode behind layout_hand and 1 the mode behind layout_auto; both choices are
     * persisted under TYPE_NINE_PASSWORD.
     */
    private int typeNinePassword;
    private Button submit;

    private View layout_hide,layout_hand,layout_auto;

    public NinePasswordActivity (){
        super(R.layout.activity_nine_password);
    }
    @Override
    protected void init() {
        img_status  = (ImageView) findViewById(R.id.status);
        openNinePassword = (boolean) SPUtils.get(mContext, OPEN_NINE_PASSWORD, false);
        hasNinePassword = (boolean) SPUtils.get(mContext, HAS_NINE_PASSWORD, false);
        typeNinePassword = (int) SPUtils.get(mContext,TYPE_NINE_PASSWORD,1);
        submit  = (Button) findViewById(R.id.submit);
        layout_hide = findViewById(R.id.layout_hide);
        layout_hand = findViewById(R.id.layout_hand);
        layout_auto = findViewById(R.id.layout_auto);



    }
    @Override
    protected void initView() {
        mTitleBar.setTitleText("手势密码");
        setNinePointViewDisable();
        setShowImageView();
    }

    /**
     * Only 0 shows img1; every other stored value, including the default 1, shows img2. INVISIBLE
     * rather than GONE keeps both images' space in the layout.
     */
    private void setShowImageView() {
        if (typeNinePassword==0){
            findViewById(R.id.img1).setVisibility(View.VISIBLE);
            findViewById(R.id.img2).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.img1).setVisibility(View.INVISIBLE);
            findViewById(R.id.img2).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        img_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is saved before redrawing, so it survives even if the screen is
                // closed right away.
                openNinePassword = !openNinePassword;
                SPUtils.put(mContext, OPEN_NINE_PASSWORD, openNinePassword);
                setNinePointViewDisable();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingNinePasswordActivity.class);
                intent.putExtra(HAS_NINE_PASSWORD, hasNinePassword);
                startActivityForResult(intent, 1);
            }
        });
        layout_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored role_type of 2 blocks switching to type 0 and shows a toast instead.
                // The auto option below has no such check, so these users can only ever pick type
                // 1.
                if ((int) SPUtils.get(mContext,"role_type",0)==2){
                    MyUtil.showToast(mContext,"收银员只支持自动锁定",1);
                }else {
                    typeNinePassword = 0;
                    SPUtils.put(mContext,TYPE_NINE_PASSWORD,typeNinePassword);
                    setShowImageView();
                }

            }
        });
        layout_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeNinePassword = 1;
                SPUtils.put(mContext,TYPE_NINE_PASSWORD,typeNinePassword);
                setShowImageView();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The key read here is the same string as HAS_NINE_PASSWORD, which
            // SettingNinePasswordActivity puts into the result intent.
            hasNinePassword = data.getBooleanExtra("hasNinePassword", false);
            setNinePointViewDisable();
        }
    }

    /**
     * Only the switch icon and the visibility of layout_hide depend on openNinePassword. The
     * button text and colour depend on hasNinePassword alone: blue 0xFF01ABEC with the modify
     * label when a password exists, red 0xFFFF3B30 with the set label otherwise.
     */
    private void setNinePointViewDisable() {
        if (openNinePassword) {
            img_status.setImageResource(R.drawable.ios_selected);
            layout_hide.setVisibility(View.VISIBLE);
            submit.setText(hasNinePassword ? "修改手势密码" : "设置手势密码");
            submit.setTextColor(hasNinePassword ? 0xFF01ABEC : 0xFFFF3B30);
        } else {
            img_status.setImageResource(R.drawable.ios_unselected);
            layout_hide.setVisibility(View.GONE);
            submit.setText(hasNinePassword ? "修改手势密码" : "设置手势密码");
            submit.setTextColor(hasNinePassword ? 0xFF01ABEC : 0xFFFF3B30);
        }
    }

}

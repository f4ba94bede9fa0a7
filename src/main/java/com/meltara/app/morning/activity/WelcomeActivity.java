/*
 * Splash screen that shows a background image in portrait, waits one second on a background thread
 * and then routes. An empty stored access value leads to IntroductionActivity. Otherwise it goes
 * to a home screen chosen from the saved theme and role, first asking for the nine-point password
 * when both saved flags are on. goActivity then forwards the launch extras to a widget or
 * "type"-based target and closes the splash with a transition animation.
 */
package com.meltara.app.morning.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meltara.app.morning.MorningApplication;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.advance.AdvanceDetailActivity;
import com.meltara.app.morning.activity.money.GetMoneyActivity;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.NinePasswordDialog;

/**
 * 用于加载欢迎界面
 */
public class WelcomeActivity extends Activity {
    private Context context;
    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private FrameLayout frameLayout;
    private ImageView img_bg;

    /**
     * Runs off the UI thread; the dialog is posted through img_bg so it is built on the UI thread,
     * while the other branches start activities directly from here.
     */
    Thread thread1 = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!MorningApplication.getApp().getAccess().equals("")) {
                boolean hasNinePassword = (boolean) SPUtils.get(context, "hasNinePassword", false);
                boolean openNinePassword = (boolean) SPUtils.get(context, "openNinePassword", false);
                // Both saved flags must be true; goActivity then runs only from the dialog's
                // success callback.
                if (hasNinePassword && openNinePassword) {
                    img_bg.post(new Runnable() {
                        @Override
                        public void run() {
                            new NinePasswordDialog(WelcomeActivity.this).show(new NinePasswordDialog.OnSuccessfulCheckListener() {
                                @Override
                                public void operation() {
                                    goActivity();
                                }
                            });
                        }
                    });
                } else {
                    goActivity();
                }
            } else {
                startActivity(new Intent(context, IntroductionActivity.class));
                finish();
            }
        }
    });

    @TargetApi(16)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        context = this;
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        img_bg = (ImageView) findViewById(R.id.img);
        // portrait
        setRequestedOrientation(1);
        img_bg.setImageBitmap(MyUtil.getAssetsBitmap(this, R.string.welcome_bg));
        // Clears the stored and static dialog-shown flags before routing begins.
        SPUtils.put(this, "isDialogShow", false);
        NinePasswordDialog.isShow = false;
        // Started only after context and img_bg are assigned, because the thread reads both.
        thread1.start();
    }

    private void goToHomeActivity(boolean isLoveLife) {
        // Cashier means a non-zero role with role_type 2; a cashier gets the LoveLife choice as a
        // bundle flag, while everyone else gets a separate home activity.
        boolean cashier = (int) SPUtils.get(this, "role", 0) != 0
                && (int) SPUtils.get(this, "role_type", 0) == 2;
        if (cashier) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isLoveLife", isLoveLife);
            gotoActivity(CashierMainActivity.class, bundle);
        } else {
            if (isLoveLife) {
                gotoActivity(LoveLifeHomePageActivity.class, null);
            } else {
                gotoActivity(HomePageActivity.class, null);
            }
        }
        finish();
    }

    private void goActivity() {
        // Unset defaults to 3, the standard home; values other than 2 or 3 open no home screen but
        // still process the extras below.
        int theme = (int) SPUtils.get(this, "themePlatform", 3);
        switch (theme) {
            case 2:
                goToHomeActivity(true);
                break;
            case 3:
                goToHomeActivity(false);
                break;
        }

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean isWidget = bundle.getBoolean("isWidget", false);
            if (isWidget) {
                // Widget launches open their target 300 ms later with the whole bundle:
                // widget_type 1 opens GetMoneyActivity, anything else FragmentContainerActivity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle != null) {
                            int widget_type = bundle.getInt("widget_type", -1);
                            gotoActivity(widget_type == 1 ? GetMoneyActivity.class : FragmentContainerActivity.class, bundle);
                        }
                    }
                }, 300);
            }
            // Checked independently of the widget flag, so both targets can open; 9 and 10001 both
            // open Html5, 10 opens AdvanceDetailActivity.
            int optype = bundle.getInt("type", 0);
            switch (optype) {
                case 9: {
                    gotoActivity(Html5.class, bundle);
                }
                break;
                case 10: {
                    gotoActivity(AdvanceDetailActivity.class, bundle);
                }
                break;
                case 10001: {
                    gotoActivity(Html5.class, bundle);
                }
                break;
                default:
                    break;
            }
        }
        finish();
        overridePendingTransition(R.anim.pop_push_in, R.anim.pop_push_out);
    }

    public void gotoActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        // Brings an existing instance of the target to the front of the task instead of creating a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}

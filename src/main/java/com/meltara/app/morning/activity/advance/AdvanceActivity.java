/*
 * Lets the user request a withdrawal: it loads the limits, bank card and balances from the server
 * (tag 1), checks an entered amount against them, then posts the application (tag 2) and, on
 * success, opens AdvanceInputLoginPwdActivity with the returned cashId. httpOperation tells the
 * two replies apart by tag, and any non-200 reply ends in a dialog that closes the screen. On a
 * first visit, tracked by the isFirstWithDraw preference, the AdvanceGuide overlay dims everything
 * but the title bar's right text until tapped. The overlay draws nothing until the runnable posted
 * in setEvent has measured that text and set isReady.
 */
package com.meltara.app.morning.activity.advance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceActivity extends BaseActivity {

    private ClearEditText moneyEt;
    private Button submitTv;
    private TextView takeAllTv;
    private TextView ruleTv;
    private AdvanceGuide guide;
    /**
     * Per-withdrawal bounds and the available amount, parsed from the tag 1 reply; until it
     * arrives all three stay 0, so any positive amount is refused by the available-amount check.
     */
    private float minMoney;
    private float maxMoney;
    private float canTakeOutMoney;
    private String revMobilePhone;
    /**
     * Cleared after a successful apply and reloaded from the isShouldStartTime extra when the
     * activity receives a new intent.
     */
    private boolean isShouldStartTime = true;
    private String cashId;
    /**
     * Screen coordinates of the title bar's right text; location[1], its top, sets how far down
     * the guide image is drawn.
     */
    private int[] location = new int[2];
    private int displayWidth;
    /**
     * Global visible bounds of the right text, which onDraw turns into the undimmed hole.
     */
    private Rect textRect;
    /**
     * Guards onDraw until location, displayWidth and textRect have been filled.
     */
    private boolean isReady = false;

    public AdvanceActivity() {
        super(R.layout.activity_advance);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("我要提现");
        mTitleBar.setRightText("提现记录");
    }

    @Override
    public void rightClick(View view) {
        super.rightClick(view);
        gotoActivity(AdvanceRecordActivity.class, null);
    }

    @Override
    protected void initView() {
        // The overlay is added on every visit, but only the first-visit branch of setEvent sets
        // isReady, so on later visits it draws nothing.
        guide = new AdvanceGuide(mContext);
        mRelativeLayout.addView(guide);
        takeAllTv = (TextView) getView(R.id.advance_money_takeout_all);
        moneyEt = (ClearEditText) getView(R.id.advance_input_money);
        submitTv = (Button) getView(R.id.advance_submit);
        ruleTv = (TextView) getView(R.id.advance_rule);
        postHttp(Config.URL_WITHDRAW_INFO, 1, true);
    }

    @Override
    protected void setEvent() {
        // A missing preference defaults to true, so a fresh install counts as a first withdrawal.
        if ((boolean)SPUtils.get(mContext,"isFirstWithDraw",true)) {
            // Posted so the measurements run after the title text has been laid out; measured
            // earlier, its position and bounds would still be zero.
            mTitleBar.getRightText().post(new Runnable() {
                @Override
                public void run() {
                    mTitleBar.getRightText().getLocationOnScreen(location);
                    WindowManager wm = (WindowManager) AdvanceActivity.this.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    displayWidth = display.getWidth();
                    textRect = new Rect();
                    mTitleBar.getRightText().getGlobalVisibleRect(textRect);
                    // isReady must be set before invalidate, or the redraw would skip the dimmed
                    // layer.
                    isReady = true;
                    guide.invalidate();
                    // The dismiss listener is attached only in this branch; tapping removes the
                    // overlay and stores false so it never appears again.
                    guide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mRelativeLayout.removeView(guide);
                            SPUtils.put(mContext,"isFirstWithDraw",false);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void addHttpParams(HttpUtil http, int tag) {
        http.add("money", getViewText(moneyEt));
    }

    @Override
    protected void httpOperation(JSONObject json, int tag, int poiTag) throws JSONException {
        // Re-enables submit for every reply, success or failure, on either tag.
        submitTv.setClickable(true);
        if (json.getInt("result") == 200) {
            if (tag == 1) {
                JSONObject mJSONObject = json.getJSONObject("data");
                minMoney = Float.parseFloat(mJSONObject.getString("minMoney"));
                maxMoney = Float.parseFloat(mJSONObject.getString("maxMoney"));
                canTakeOutMoney = Float.parseFloat(mJSONObject.getString("totalTranOutAmount"));

                setText(R.id.advance_money_bankCard, mJSONObject.getString("bankNo"));
                setText(R.id.advance_money_bank, mJSONObject.getString("bankName"));
                // If getInt cannot read minMoney or maxMoney as a number, the catch rebuilds the
                // same four labels using the raw strings instead.
                try {
                    setText(R.id.advance_money_can_takeout, "可提现（单笔至少" +
                            mJSONObject.getInt("minMoney") + "元）" + MyUtil.getTwoPointNumber(mJSONObject.getString("totalTranOutAmount")));
                    setText(R.id.advance_money_balance, "账户余额:" + MyUtil.getTwoPointNumber(mJSONObject.getString("totalBalance")));
                    setText(R.id.advance_money_time, "此笔提现预计" + mJSONObject.getString("cashTime") + "前到账");
                    setText(R.id.advance_money_max, "提款至（单笔不得超过" + mJSONObject.getInt("maxMoney") + "元）");
                } catch (Exception e) {
                    e.printStackTrace();
                    setText(R.id.advance_money_can_takeout, "可提现（单笔至少" +
                            mJSONObject.getString("minMoney") + "元）" + MyUtil.getTwoPointNumber(mJSONObject.getString("totalTranOutAmount")));
                    setText(R.id.advance_money_balance, "账户余额:" + MyUtil.getTwoPointNumber(mJSONObject.getString("totalBalance")));
                    setText(R.id.advance_money_time, "此笔提现预计" + mJSONObject.getString("cashTime") + "前到账");
                    setText(R.id.advance_money_max, "提款至（单笔不得超过" + mJSONObject.getString("maxMoney") + "元）");
                }
            } else {
                // Any successful reply other than tag 1 is the apply reply; its cashId is the key
                // the password step receives.
                cashId = json.getString("cashId");
                Bundle bundle = new Bundle();
                bundle.putString("cashId", cashId);
                gotoActivity(AdvanceInputLoginPwdActivity.class, bundle);
                isShouldStartTime = false;
            }
        } else {
            // Covers a failed reply to either request; the single button finishes this screen, and
            // setCancelable(false) means back cannot dismiss it.
            Dialog mDialog = new DialogFactory().getDialog(mContext, json.getString("msg"), "确定", new DialogFactory.MDialogListener() {
                @Override
                public void leftbt(int which) {
                    finish();
                }

                @Override
                public void rightbt(int which) {

                }
            });
            mDialog.setCancelable(false);
        }
    }

    @Override
    protected void setListener() {

        moneyEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit looks active only while the field holds at least one character.
                MyUtil.changeViewSelect(submitTv, s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTvEmpty(moneyEt, "请输入提现金额")) {
                    float money;
                    // Text that is not a float, such as a lone ".", gets the same prompt as an
                    // empty field.
                    try {
                        money = Float.parseFloat(getViewText(moneyEt));
                    } catch (NumberFormatException e) {
                        MyUtil.showToast(mContext, "请输入提现金额", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The checks run in this order, so with min 100, max 5000 and 3000 available,
                    // both 4000 and 6000 get the available-amount message, never the
                    // per-withdrawal maximum.
                    if (money < minMoney) {
                        MyUtil.showToast(mContext, "每笔提现至少" + MyUtil.getTwoPointNumber(minMoney) + "元", Toast.LENGTH_SHORT);
                    } else if (money > canTakeOutMoney) {
                        MyUtil.showToast(mContext, "取出金额不能大于可提现金额", Toast.LENGTH_SHORT);
                    } else if (money > maxMoney) {
                        MyUtil.showToast(mContext, "每笔提现最多" + MyUtil.getTwoPointNumber(maxMoney) + "元", Toast.LENGTH_SHORT);
                    } else {
                        // Disabled while the request runs to block repeated submits; httpOperation
                        // re-enables it.
                        submitTv.setClickable(false);
                        postHttp(Config.URL_WITHDRAW_APPLY, 2, true);
                    }
                }
            }
        });
        // Submit starts inactive until the watcher above sees text.
        MyUtil.changeViewSelect(submitTv, false);

        takeAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the full available amount, e.g. 1234.5 becomes "1234.5", then moves the
                // cursor to the end.
                moneyEt.setText(Float.toString(canTakeOutMoney));
                moneyEt.setSelection(moneyEt.getText().toString().length());
            }
        });

        ruleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Config.Test == 0 picks the test host for the rules page; any other value picks
                // the production host.
                bundle.putString("url",
                        (Config.Test == 0 ? "http://test.pos.example/" : "http://app.example/") + "removalRule.html");
                gotoActivity(Html5.class, bundle);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without the extra sets the flag to false.
        isShouldStartTime = intent.getBooleanExtra("isShouldStartTime", false);
    }

    // First-use overlay: dims the screen except around the title bar's right text and shows a guide image.
    class AdvanceGuide extends View {

        private Paint mPaint = new Paint();
        private Path mPath;

        /**
         * Draws in a software layer, where onDraw's path clip and translucent fill are rendered.
         */
        public AdvanceGuide(Context context) {
            this(context, null);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        public AdvanceGuide(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The same paint draws the guide bitmap and the 1px white outline around the hole.
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(1);
            mPaint.setStyle(Paint.Style.STROKE);
            mPath = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isReady) {
                canvas.save();
                mPath.reset();
                RectF rectF = new RectF();
                // textRect is in screen coordinates, so the top-bar height is subtracted to move
                // it into this view, then the rect is shrunk 9dp vertically and 6dp horizontally;
                // at density 2 with bar 50px, bounds left 100, top 60, right 200, bottom 150 give
                // hole 112, 28, 188, 82.
                rectF.bottom = textRect.bottom - MyUtil.getTopBarHeight(AdvanceActivity.this) - DensityUtils.dp2px(mContext, 9);
                rectF.top = textRect.top - MyUtil.getTopBarHeight(AdvanceActivity.this) + DensityUtils.dp2px(mContext, 9);
                rectF.right = textRect.right - DensityUtils.dp2px(mContext, 6);
                rectF.left = textRect.left + DensityUtils.dp2px(mContext, 6);
                mPath.addRoundRect(rectF, 10, 10, Path.Direction.CCW);
                // DIFFERENCE leaves everything outside the rounded rect drawable, so the fill
                // below darkens all but the hole.
                canvas.clipPath(mPath, Region.Op.DIFFERENCE);
                // About two-thirds opaque black.
                canvas.drawColor(0xaa000000);
                Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_advance_guide);
                // The scaled image is 240dp wide, so this x centres it: width 1080 at density 3
                // gives (1080 - 720) / 2 = 180; it sits 50dp below the text's top.
                canvas.drawBitmap(initBitmapSize(mBitmap), (displayWidth - DensityUtils.dp2px(mContext, 240)) / 2,
                        location[1] + DensityUtils.dp2px(mContext, 50), mPaint);
                // The outline is drawn while the clip is still active; restore then drops the clip
                // for later drawing.
                canvas.drawPath(mPath, mPaint);
                canvas.restore();
                // The resource is decoded again on every draw, so each decoded source is recycled
                // once used.
                mBitmap.recycle();
            }
        }

        /**
         * Stretches the image to exactly 240x190dp whatever its aspect ratio; a 480x380 source at
         * density 2 gets scale 1 on both axes.
         */
        private Bitmap initBitmapSize(Bitmap mBitmap) {
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            int newWidth = DensityUtils.dp2px(mContext, 240);
            int newHeight = DensityUtils.dp2px(mContext, 190);
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
        }
    }
}

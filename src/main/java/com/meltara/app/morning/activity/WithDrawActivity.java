/*
 * Runs the withdrawal screen: it fetches the user's limits, card and totals, checks the typed
 * amount, asks for a password in another screen, and then posts the withdrawal. The content area
 * stays hidden until the first response arrives and fills it. On a first visit, a full-screen
 * guide view dims the page except for a hole around the title bar's record button, which is
 * located only after layout. listener1 fills maxString and minString, and the submit and fill-all
 * buttons depend on them. Submit leads through onActivityResult to listenerCash.
 */
package com.meltara.app.morning.activity;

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
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.advance.AdvanceInputPwdActivity;
import com.meltara.app.morning.activity.advance.AdvanceRecordActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_money;
    private DialogFactory mDialogFactory;
    private TextView tv_daozhang;
    /**
     * Maximum amount as sent by the server; it stays null until listener1 succeeds, and both the
     * submit checks and the fill-all button read it.
     */
    private String maxString;
    private String minString;
    /**
     * Overlay added in initView; it paints only once isReady is set.
     */
    private AdvanceGuide guide;
    private Rect textRect;
    private int displayWidth;
    private int[] location = new int[2];
    /**
     * Set after textRect, location and displayWidth have been measured, so onDraw never reads them
     * before they exist.
     */
    private boolean isReady = false;

    private HttpInterface.HttpUtilListener listener1 = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject jsonObject, int key, int posTag) throws JSONException {
            // Only code 200 reveals the content; any other code leaves the screen hidden and shows
            // the server's message.
            if (jsonObject.getInt("result") == 200) {
                showFrameLayout();
                JSONObject data = jsonObject.getJSONObject("data");
                maxString = data.getString("maxMoney");
                minString = data.getString("minMoney");
                setTextViewString(R.id.tv_maxMin, "最小起提额" + minString + "元，最大提现额" + maxString + "元");
                setTextViewString(R.id.tv_bank, data.getString("cardNo"));
                setTextViewString(R.id.tv_name, data.getString("name"));
                tv_daozhang.setText(Html.fromHtml("预计" + "<b><font color=\"red\">" + data.getString("cashTime") + "</font></b>" + "前到账，不限次数"));
                // Both totals are passed through MyUtil.getTwoPointNumber before display.
                setTextViewString(R.id.tv_zongshouru, MyUtil.getTwoPointNumber(data.getString("totalMoney")));
                setTextViewString(R.id.tv_yitixian, MyUtil.getTwoPointNumber(data.getString("totalBalance")));
            } else {
                MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
            }
        }

        @Override
        public void ErrOperation(VolleyError volleyError, int key, int posTag) {

        }
    };

    public WithDrawActivity() {
        super(R.layout.activity_with_draw);
    }

    @Override
    protected void init() {
        et_money = (EditText) findViewById(R.id.et_money);
        mDialogFactory = new DialogFactory();
        tv_daozhang = (TextView) findViewById(R.id.tv_daozhang);
    }

    @Override
    protected void initView() {
        // The guide is added on every visit, but it stays blank unless the first-visit branch
        // below sets isReady.
        guide = new AdvanceGuide(mContext);
        mRelativeLayout.addView(guide);
        mTitleBar.setTitleText("我要提现");
        mTitleBar.getRightText().setText("提现记录");

        boolean isFirst = (boolean) SPUtils.get(mContext,"isFirstWithDraw",true);
        if (isFirst) {
            // Posting defers the measuring until the title bar has been laid out; read earlier,
            // the screen location and visible rect would not yet be valid.
            mTitleBar.getRightText().post(new Runnable() {
                @Override
                public void run() {
                    mTitleBar.getRightText().getLocationOnScreen(location);
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    displayWidth = display.getWidth();
                    textRect = new Rect();
                    mTitleBar.getRightText().getGlobalVisibleRect(textRect);
                    isReady = true;
                    guide.invalidate();
                    // A tap removes the overlay and stores the flag, so later visits skip the
                    // guide.
                    guide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mRelativeLayout.removeView(guide);
                            SPUtils.put(mContext, "isFirstWithDraw", false);
                        }
                    });
                }
            });
        }
        // Hides the content until listener1 calls showFrameLayout.
        hideFrameLayout();
    }

    @Override
    public void rightClick(View view) {
        gotoActivity(AdvanceRecordActivity.class, null);
    }

    @Override
    protected void setEvent() {
        HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_CASH_PRE, "URL_CASH_PRE");
        // The request sends no parameters; its reply supplies the limits that onClick validates
        // against.
        mHttpUtil.send(listener1);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_allget).setOnClickListener(this);
        findViewById(R.id.tv_guize).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        et_money.addTextChangedListener(textWatcher1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                String currentString = getViewText(et_money);
                float max;
                float min;
                float current;
                try {
                    // If the limits have not arrived, parsing a null string throws
                    // NullPointerException; an empty field throws NumberFormatException. Each case
                    // shows a toast and stops.
                    max = Float.parseFloat(maxString);
                    min = Float.parseFloat(minString);
                    current = Float.parseFloat(currentString);
                } catch (NumberFormatException e) {
                    MyUtil.showToast(mContext, "提现金额不能为空", 1);
                    return;
                } catch (NullPointerException e) {
                    MyUtil.showToast(mContext, "金额不能为空", 1);
                    return;
                }

                // Checks run in the order positive, not above max, not below min. For example,
                // with min "10" and max "500", an input of 5 passes the first two checks and fails
                // the third.
                if (current <= 0f) {
                    mDialogFactory.getDialog(mContext, "取出金额必须大于0", "确定", null);
                    return;
                }

                if (current > max) {
                    mDialogFactory.getDialog(mContext, "取出金额超过你的余额", "确定", null);
                    return;
                }

                if (current < min) {
                    mDialogFactory.getDialog(mContext, "取出金额不能小于最小提现额", "确定", null);
                    return;
                }
                // Request code 1 is the one onActivityResult matches to send the withdrawal.
                gotoActivityForResult(AdvanceInputPwdActivity.class, null, 1);

                break;
            case R.id.tv_guize:
                Bundle bundle1 = new Bundle();
                // Config.Test picks between the test host and the live host for the rules page.
                bundle1.putString("url", ((Config.Test == 0) ? "http://test.example/" : "http://app.example/") + "removalRule.html");
                gotoActivity(Html5.class, bundle1);
                break;
            case R.id.tv_allget:
                et_money.setText(maxString);
                et_money.setSelection(maxString.length());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed password screen with request code 1 triggers the request. The amount is
        // read again from the field at this point, not saved from submit time.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_LIFECIRCLE_CASH, TAG);
                mHttpUtil.add("money", getViewText(et_money));
                mHttpUtil.add("password", data.getStringExtra("password"));
                mHttpUtil.send(listenerCash);
            }
        }
    }

    private HttpInterface.HttpUtilListener listenerCash = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject jsonObject, int key, int posTag) throws JSONException {
            if (jsonObject.getInt("result") == 200) {
                // The dialog's left button leads on. The right button's handler is empty.
                mDialogFactory.getDialog(mContext, jsonObject.getString("msg"), "确定", new DialogFactory.MDialogListener() {
                    @Override
                    public void rightbt(int key) {

                    }

                    @Override
                    public void leftbt(int key) {
                        // After a 300 ms delay, the record screen opens and this activity
                        // finishes, so Back does not return to the completed form.
                        mTitleBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gotoActivity(AdvanceRecordActivity.class, null);
                                WithDrawActivity.this.finish();
                            }
                        }, 300);
                    }
                });
            } else {
                MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
            }
        }

        @Override
        public void ErrOperation(VolleyError volleyError, int key, int posTag) {
        }
    };

    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps at most two decimal places. The part from the dot onwards, dot included, may
            // be at most three characters long.
            String data = editable.toString();
            int index = data.indexOf('.');
            if (index >= 0) {
                data = data.substring(data.indexOf('.'));
                if (data.length() > 3) {
                    // Only the last character is dropped. Because setText fires this watcher
                    // again, a longer tail is cut one character at a time. For example, pasting
                    // "1.2345" becomes "1.234", then "1.23", and stops there because ".23" has
                    // length 3.
                    data = editable.toString().substring(0, editable.length() - 1);
                    et_money.setText(data);
                    et_money.setSelection(data.length());
                }
            }

        }
    };

    /**
     * 最外层引导图
     */
    class AdvanceGuide extends View {

        /**
         * Paint 画笔
         */
        private Paint mPaint = new Paint();
        /**
         * path 路径
         */
        private Path mPath;

        /**
         * Draws into a software layer, which the clipPath call in onDraw relies on.
         */
        public AdvanceGuide(Context context) {
            this(context, null);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        public AdvanceGuide(Context context, AttributeSet attrs) {
            super(context, attrs);
            //抗锯齿
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(1);
            mPaint.setStyle(Paint.Style.STROKE);
            mPath = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isReady){
                canvas.save();
                mPath.reset();
                RectF mRectF = new RectF();
                // textRect is in screen coordinates, so the top bar height is subtracted to move
                // it into this view. The hole is then inset by 9dp vertically and 6dp
                // horizontally.
                mRectF.bottom = (float) textRect.bottom - MyUtil.getTopBarHeight(WithDrawActivity.this) - DensityUtils.dp2px(mContext, 9);
                mRectF.top = (float) textRect.top - MyUtil.getTopBarHeight(WithDrawActivity.this) + DensityUtils.dp2px(mContext, 9);
                mRectF.right = (float) textRect.right - DensityUtils.dp2px(mContext, 6);
                mRectF.left = (float) textRect.left + DensityUtils.dp2px(mContext, 6);
                mPath.addRoundRect(mRectF, 10, 10, Path.Direction.CCW);
                // The DIFFERENCE clip leaves the hole uncovered, so the semi-transparent black
                // fill dims everything except the record button.
                canvas.clipPath(mPath, Region.Op.DIFFERENCE);
                canvas.drawColor(0xaa000000);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_advance_guide);
                // The picture is scaled to 240dp wide, so this x value centres it on the display.
                // The y value places it 50dp below the title text's top on screen.
                canvas.drawBitmap(initBitmapSize(bitmap), (displayWidth - DensityUtils.dp2px(mContext, 240)) / 2, location[1] + DensityUtils.dp2px(mContext, 50), mPaint);
                // Outlines the hole in white, using the stroke paint set up in the constructor.
                canvas.drawPath(mPath, mPaint);
                canvas.restore();
                // The decoded source bitmap is recycled after each draw, and the next onDraw
                // decodes it again.
                bitmap.recycle();
            }
        }

        /**
         * 初始化bitmap大小
         *
         * @param bitmap 原始bitmap
         * @return 目标bitmap
         */
        private Bitmap initBitmapSize(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Scales to a fixed 240 by 190 dp whatever the source's aspect ratio. For example, on
            // a density of 3, a 480 by 380 source gets a target of 720 by 570 px, a scale of 1.5
            // on both axes.
            int newWidth = DensityUtils.dp2px(mContext, 240);
            int newHeight = DensityUtils.dp2px(mContext, 190);
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            return resizeBitmap;
        }
    }

}

/*
 * Builds a form for publishing a discount, in which each row of a vertical container is filled
 * from two string arrays and found by its child index. Every click goes to one onClick, which
 * switches on a view's tag (a row index or a switch constant) or, for untagged views, on its id.
 * The store picker and the rule editor return their values through onActivityResult, and the two
 * time rows share a single dialog whose tag decides which field selectResult writes. On submit,
 * the store and the optional issue amount are checked before postHttp is called; addHttpParams
 * reads the collected state, and httpOperation closes the screen when the reply reports success.
 */
package com.meltara.app.morning.activity.discount;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.SelectTimeDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseDiscountActivity extends BaseActivity implements View.OnClickListener, SelectTimeDialog.ISelectTimeDialogListener {

    private TextView discountSubmit;
    private LinearLayout discountContain;
    private EditText discountInfo, discountHighest, releaseCount;
    private TextView storeName, startTime, endTime;
    private SelectTimeDialog timeDialog;
    /**
     * Wheel positions from the last dialog pick for each time field; null means nothing has been
     * picked yet, and the dialog then gets null as its selection.
     */
    private int[] startTimePos = null, endTimePos = null;
    /**
     * The boolean flags drive the toggle logic in onClick, while the matching drawable ids below
     * are what submit and addHttpParams test to decide whether a switch is on.
     */
    private boolean isSwitchReleaseCount = false, isSwitchReleaseRenewed = false;
    private int isSwitchReleaseCountDrawRes = R.drawable.icon_switch_off,
            isSwitchReleaseRenewedDrawRes = R.drawable.icon_switch_off;
    private ImageView switchReleaseCount, switchReleaseRenewed;// 开关
    private RelativeLayout releaseAmountInput;
    /**
     * Comma-separated store ids returned by the store picker; null until a store is chosen, and
     * submit refuses to post while it is null.
     */
    private String stores = null;
    private TextView ruleTv;

    /**
     * Per-day and overall per-user limits from the rule screen; an empty string means unset, and
     * the parameter is then left out of the request.
     */
    private String userDayTotal = "";
    private String userTotal = "";

    public ReleaseDiscountActivity() {
        super(R.layout.activity_release_the_discount);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("发布折扣");
        // One dialog instance serves both start and end time; its tag is switched before each show
        // so selectResult knows which field to fill.
        timeDialog = new SelectTimeDialog(mContext, this).Builder();
    }

    @Override
    protected void initView() {
        discountSubmit = getView(R.id.discount_submit);
        discountContain = getView(R.id.discount_contain);
        // Child 3 is the amount input row; it stays hidden until the issue-count switch is turned
        // on.
        releaseAmountInput = (RelativeLayout) discountContain.getChildAt(3);
        releaseAmountInput.setVisibility(View.GONE);// 初始化控制隐藏
        // Switch icons and text fields are found by the row index they sit in, so reordering the
        // layout's rows breaks these lookups.
        switchReleaseCount = getChildAtView(R.id.release_the_discount_item_img, 2);// 控制开关
        switchReleaseRenewed = getChildAtView(R.id.release_the_discount_item_img, 7);
        discountInfo = getChildAtView(R.id.release_the_discount_item_msg_et, 1);// 折扣
        // The discount is limited to three characters, for example "8" or "8.5".
        discountInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        discountInfo.setHint("8");
        discountHighest = getChildAtView(R.id.release_the_discount_item_msg_et, 8);// 最高优惠
        storeName = getChildAtView(R.id.release_the_discount_item_msg, 0);// 门店
        startTime = getChildAtView(R.id.release_the_discount_item_msg, 5);// 开始时间
        endTime = getChildAtView(R.id.release_the_discount_item_msg, 6);// 结束时间
        ruleTv = getChildAtView(R.id.release_the_discount_item_msg, 4);

        ((TextView) getChildAtView(R.id.release_the_discount_item_title, 3)).setTextColor(0xFFA5A5A5);
        ((TextView) getChildAtView(R.id.release_the_discount_item_msg, 3)).setTextColor(0xFFA5A5A5);

        releaseCount = (EditText) getChildAtView(R.id.release_the_discount_item_msg_et, 3);
        releaseCount.setTextColor(0xFF2D2D2D);
        releaseCount.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Narrows the base-class lookup to rows of discountContain and casts the result to whatever
     * view type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T getChildAtView(int viewid, int count) {
        return (T) super.getChildAtView(discountContain, viewid, count);
    }

    @SuppressLint("NewApi")
    @Override
    protected void setEvent() {
        // 提交按钮设置圆角
        int roundRadius = DensityUtils.dp2px(mContext, 3.0F); // 3dp 圆角半径
        int fillColor = Color.parseColor("#3BC752");// 内部填充颜色
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);

        gd.setCornerRadius(roundRadius);
        discountSubmit.setBackground(gd);
        // 初始化文本内容
        String[] discoutTitles = getResources().getStringArray(R.array.discount_title);
        String[] discoutValues = getResources().getStringArray(R.array.discount_value);
        // Row i takes title i and value i, and its value view is tagged with i so onClick can tell
        // the rows apart; this runs before the divider is inserted, so child i still matches array
        // index i.
        for (int i = 0, size = discoutTitles.length; i < size; i++) {
            View view = discountContain.getChildAt(i);
            TextView text = view.findViewById(R.id.release_the_discount_item_msg);
            ((TextView) view.findViewById(R.id.release_the_discount_item_title)).setText(discoutTitles[i]);
            text.setTag(i);
            text.setText(discoutValues[i]);
            text.setOnClickListener(this);
        }
        // Both times start at the current moment; the end time copies the start text so the two
        // begin equal.
        startTime.setText(MyUtil.getTime(Calendar.getInstance().getTimeInMillis()));
        endTime.setText(startTime.getText().toString());
        discountContain.getChildAt(1).findViewById(R.id.release_the_discount_item_divider).setVisibility(View.GONE);
        // The inserted divider shifts every later child up by one, so index lookups made after
        // this line see different rows than those made in initView.
        discountContain.addView(LayoutInflater.from(mContext).inflate(R.layout.discount_division, null), 2);
    }

    /**
     * The renewal flag is sent as "1" or "0", the issue total only while its switch is on, and the
     * two user limits only when the rule screen has set them.
     */
    @Override
    protected void addHttpParams(HttpUtil httpUtil, int tag) {
        httpUtil.add("storeIds", stores);
        httpUtil.add("discount", getViewText(discountInfo));
        httpUtil.add("startTime", startTime.getText().toString());
        httpUtil.add("endTime", endTime.getText().toString());
        httpUtil.add("isExtension", isSwitchReleaseRenewedDrawRes == R.drawable.icon_switch_on ? "1" : "0");
        httpUtil.add("maxMoney", getViewText(discountHighest));
        if (isSwitchReleaseCountDrawRes == R.drawable.icon_switch_on) {
            httpUtil.add("total", getViewText(releaseCount));
        }
        if (!userTotal.equals("")) {
            httpUtil.add("userTotal", userTotal);
        }
        if (!userDayTotal.equals("")) {
            httpUtil.add("userDayTotal", userDayTotal);
        }
    }

    /**
     * The server message is shown whatever the result; the screen closes only when result equals
     * 200, so the user can correct the form and submit again.
     */
    @Override
    protected void httpOperation(JSONObject res, int tag, int index) throws JSONException {
        MyUtil.showToast(mContext, res.getString("msg"), Toast.LENGTH_SHORT);
        if (res.getInt("result") == 200) {
            finish();
        }
    }

    @Override
    protected void setListener() {
        endTime.setOnClickListener(this);
        startTime.setOnClickListener(this);
        discountSubmit.setOnClickListener(this);
        // 折扣 最高优惠 发放总量 获取焦点且拥有一个可反注焦点的方式来触发触摸模式的进入
        discountInfo.setFocusable(true);
        discountInfo.setFocusableInTouchMode(true);
        discountHighest.setFocusable(true);
        discountHighest.setFocusableInTouchMode(true);
        releaseCount.setFocusable(true);
        releaseCount.setFocusableInTouchMode(true);

        switchReleaseCount.setOnClickListener(this);

        switchReleaseCount.setVisibility(View.VISIBLE);// 控制开关
        // Tags 100 and up keep the switch codes apart from the small row indices used as tags on
        // the value texts.
        switchReleaseCount.setTag(TAG_SWITCHRELEASECOUNT);
        switchReleaseRenewed.setOnClickListener(this);
        switchReleaseRenewed.setTag(TAG_SWITCHRELEASERENEWED);
        switchReleaseRenewed.setVisibility(View.VISIBLE);// 控制开关
    }

    private final int TAG_SWITCHRELEASECOUNT = 100;
    private final int TAG_SWITCHRELEASERENEWED = 101;

    private final int TAG_START_TIME_DIALOG = 102;
    private final int TAG_END_TIME_DIALOG = 103;

    private final int TAG_ACTIVITY_FORRESULT_STORE = 104;
    private final int TAG_ACTIVITY_FORRESULT_RULE = 105;

    @Override
    public void onClick(View v) {
        // Row texts and switches carry an Integer tag, while the submit button has none and falls
        // back to its view id.
        int id = v.getTag() == null ? v.getId() : (Integer) v.getTag();
        switch (id) {
            // Passes any earlier selection so the picker can show it again, and asks for a result
            // under the store request code.
            case 0:// 门店
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHasRecord", false);
                if (stores != null) {
                    bundle.putString("selected", stores);
                }
                bundle.putString("type", "1");
                gotoActivityForResult(LifeSelectShopCompassActivity.class, bundle, TAG_ACTIVITY_FORRESULT_STORE);
                break;
            // Sends the current limits so the rule screen opens with them; the reply comes back
            // under the rule request code.
            case 4:
                Bundle bundles = new Bundle();
                bundles.putString("userDayTotal", userDayTotal);
                bundles.putString("userTotal", userTotal);
                gotoActivityForResult(DiscountRuleActivity.class, bundles, TAG_ACTIVITY_FORRESULT_RULE);
                break;
            case 5:// 开始时间
                timeDialog.setTag(TAG_START_TIME_DIALOG);
                // Before any pick, the field is reset to the current time each time the dialog
                // opens.
                if (startTimePos == null) {
                    startTime.setText(MyUtil.getTime(Calendar.getInstance().getTimeInMillis()));
                }
                timeDialog.setBegins();
                timeDialog.setSelect(startTimePos);
                timeDialog.show();
                break;
            case 6:// 结束时间
                timeDialog.setTag(TAG_END_TIME_DIALOG);
                if (endTimePos == null) {
                    endTime.setText(MyUtil.getTime(Calendar.getInstance().getTimeInMillis()));
                }
                timeDialog.setBegins();
                timeDialog.setSelect(endTimePos);
                timeDialog.show();
                break;
            // Example: with the flag false, the input row is shown, the icon and stored drawable
            // become "on" and the flag turns true; a second tap reverses all four.
            case TAG_SWITCHRELEASECOUNT:// 控制开关 发放总量
                releaseAmountInput.setVisibility(isSwitchReleaseCount ? View.GONE : View.VISIBLE);
                switchReleaseCount.setImageResource((isSwitchReleaseCount ? R.drawable.icon_switch_off : R.drawable.icon_switch_on));
                isSwitchReleaseCountDrawRes = !isSwitchReleaseCount ? R.drawable.icon_switch_on : R.drawable.icon_switch_off;
                isSwitchReleaseCount = isSwitchReleaseCount ? false : true;
                break;
            case TAG_SWITCHRELEASERENEWED:// 控制开关 会员续享
                switchReleaseRenewed.setImageResource((isSwitchReleaseRenewed ? R.drawable.icon_switch_off : R.drawable.icon_switch_on));
                isSwitchReleaseRenewedDrawRes = !isSwitchReleaseRenewed ? R.drawable.icon_switch_on : R.drawable.icon_switch_off;
                isSwitchReleaseRenewed = isSwitchReleaseRenewed ? false : true;
                break;
            // Checks stop at the first failure, so a missing store is reported even when the issue
            // amount is also blank.
            case R.id.discount_submit:// 提交按钮
                if (stores == null) {
                    MyUtil.showToast(mContext, "请选择门店", 10);
                    break;
                }
                // The issue amount is required only while the count switch is on, matching when
                // addHttpParams sends it.
                if (isSwitchReleaseCountDrawRes == R.drawable.icon_switch_on) {
                    if (isTvEmpty(releaseCount, "请输入发放数量")) {
                        break;
                    }
                }
                postHttp(Config.URL_ADDLIFECIRCLE_DISCOUNT, 0, true);
                break;
        }

    }

    /**
     * A null data Intent leaves the earlier store or rule values unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAG_ACTIVITY_FORRESULT_STORE:
                if (data != null) {
                    stores = data.getStringExtra("selected");
                    // The label shows how many ids were returned, for example "3,7,9" gives "3家".
                    String[] arr = stores.split(",");
                    storeName.setText(arr.length + "家");
                }
                break;
            case TAG_ACTIVITY_FORRESULT_RULE:
                if (data != null) {
                    userDayTotal = data.getStringExtra("userDayTotal");
                    userTotal = data.getStringExtra("userTotal");
                    // Once any result comes back, the rule row reads "已设置" in place of its default
                    // value.
                    ruleTv.setText("已设置");
                }
                break;
        }
    }

    /**
     * Joins the six returned fields as year-month-day hour:minute:second and keeps the wheel
     * positions, so reopening the dialog for that field restores the pick.
     */
    @Override
    public void selectResult(String[] resultTime, int[] selecte, SelectTimeDialog dialog) {
        // Any tag other than the start code is treated as the end time.
        if ((int) dialog.getTag() == TAG_START_TIME_DIALOG) {
            startTime.setText(String.format("%s-%s-%s %s:%s:%s", resultTime[0], resultTime[1],
                    resultTime[2], resultTime[3], resultTime[4], resultTime[5]));
            startTimePos = selecte;
        } else {
            endTime.setText(String.format("%s-%s-%s %s:%s:%s", resultTime[0], resultTime[1],
                    resultTime[2], resultTime[3], resultTime[4], resultTime[5]));
            endTimePos = selecte;
        }
    }
}

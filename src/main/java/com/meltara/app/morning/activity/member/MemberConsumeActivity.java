/*
 * Builds the screen for adding a consume-return activity: the user enters a name, a spend amount
 * and a return amount, picks forever or limited-time mode, flips the cash-return and count-limit
 * switches, chooses stores in a separate picker screen and submits. Most of the state lives in the
 * widgets themselves, where view tags hold drawable ids that act as on/off flags. onClick, the
 * submit checks and addHttpParams all read those same tags, so they must stay in step. The chosen
 * stores and the last picked time positions are kept in fields between picker visits.
 */
package com.meltara.app.morning.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;
import com.meltara.app.morning.view.SelectTimeDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加消费返活动activity
 */
public class MemberConsumeActivity extends BaseActivity implements View.OnClickListener {

    private ListViewItem memberActivityIsbackconut, memberActivityIsback, memberActivitySelectshop,
            memberActivityEndtime, memberActivityStarttime;
    private EditText memberConsumeReturn, memberConsumeAmount;
    private LeftRightItem memberActivityName, memberActivityBackCount;
    private Button submit;
    private SelectTimeDialog timeDialog;
    /**
     * Last wheel positions returned by the time dialog, null until that time is picked; passed to
     * setSelect each time the dialog is reopened for the same field.
     */
    private int[] startTimePos = null;
    private int[] endTimePos = null;
    /**
     * One of these is written into the shared dialog's tag before it is shown, so selectResult can
     * tell which field the result belongs to.
     */
    private final int TAG_SELECT_STARTTIME = 100, TAG_SELECT_EDNTIME = 101;
    /**
     * Comma-separated store list returned by the shop picker, null until the picker returns; sent
     * as the stores parameter and handed back to the picker under the key "selected".
     */
    private String stores = null;
    private ImageView forEver, limit;
    private View endLine, beginLine;

    public MemberConsumeActivity() {
        super(R.layout.activity_member_consume);
    }

    /**
     * 业务初始化
     */
    @Override
    protected void init() {
        mTitleBar.setTitleText("添加活动");

        // A single dialog serves both the start and end time fields, told apart only by its tag.
        timeDialog = new SelectTimeDialog(mContext, new SelectTimeDialog.ISelectTimeDialogListener() {
            @Override
            public void selectResult(String[] result, int[] pos, SelectTimeDialog dialog) {
                // Any tag other than the start tag is treated as the end field, so the tag must be
                // set before every show.
                if ((int) dialog.getTag() == TAG_SELECT_STARTTIME) {
                    // The six result parts become three dash-joined parts, a space, then three
                    // colon-joined parts; this exact text is later sent as startTime or endTime.
                    memberActivityStarttime.setValueText(
                            String.format("%s-%s-%s %s:%s:%s",
                                    result[0], result[1], result[2], result[3], result[4], result[5]));
                    startTimePos = pos;
                } else {
                    memberActivityEndtime.setValueText(
                            String.format("%s-%s-%s %s:%s:%s",
                                    result[0], result[1], result[2], result[3], result[4], result[5]));
                    endTimePos = pos;
                }

            }
        }).Builder();
    }


    @Override
    protected void initView() {
        memberActivityIsbackconut = (ListViewItem) findViewById(R.id.member_activity_isbackconu);
        memberActivityIsback = (ListViewItem) findViewById(R.id.member_activity_isback);
        memberActivitySelectshop = (ListViewItem) findViewById(R.id.member_activity_select_shop);
        memberActivityEndtime = (ListViewItem) findViewById(R.id.member_activity_endtime);
        memberActivityStarttime = (ListViewItem) findViewById(R.id.member_activity_starttime);
        memberActivityName = (LeftRightItem) findViewById(R.id.member_activity_name);
        memberActivityBackCount = getView(R.id.member_activity_backconu);
        memberConsumeReturn = (EditText) findViewById(R.id.member_consume_return);
        memberConsumeAmount = (EditText) findViewById(R.id.member_consume_amount);
        submit = getView(R.id.member_activity_submit);
        forEver = getView(R.id.member_activity_forever_img);
        limit = getView(R.id.member_activity_range_img);
        endLine = getView(R.id.member_activity_endtime_line);
        beginLine = getView(R.id.member_activity_starttime_line);
        //默认：永久开启:false
        forEver.setImageResource(R.drawable.icon_radio_switch_off);
        // ImageView does not report which resource it shows, so the drawable id is also kept as
        // the tag; the mode checks in onClick, submit and addHttpParams compare against it, and it
        // must be updated together with the image.
        forEver.setTag(R.drawable.icon_radio_switch_off);
        limit.setImageResource(R.drawable.icon_radio_switch_on);
        limit.setTag(R.drawable.icon_radio_switch_on);
    }

    @Override
    protected void setEvent() {
        memberActivityBackCount.setValueHint("请输入消费限制次数").setValueHintColor(0xff959595);
        memberActivityBackCount.setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER);
        memberActivityName.setValueHint("请编辑您的活动名称").setValueHintColor(0xff959595);
        memberActivityEndtime.setValueHint("请选择结束时间").setValueHintColor(0xff959595);
        memberActivityStarttime.setValueHint("请选择开始时间").setValueHintColor(0xff959595);

        memberConsumeReturn.setHint("返现多少钱");
        //限制小数点后面的位数
        memberConsumeReturn.addTextChangedListener(new MemberEditTextLimitTwoPoint(memberConsumeReturn, mContext));
        memberConsumeAmount.addTextChangedListener(new MemberEditTextLimitTwoPoint(memberConsumeAmount, mContext));
        memberConsumeAmount.setHint("消费多少钱");
        memberConsumeReturn.setHintTextColor(0xff959595);
        memberConsumeAmount.setHintTextColor(0xff959595);
        // This input type allows digits and a decimal point; the two-decimal limit comes from the
        // text watchers added above.
        memberConsumeReturn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        memberConsumeAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Both switches start off. The value tag mirrors the drawable and is what every later
        // on/off check reads.
        memberActivityIsbackconut.setValueDrawableRight(R.drawable.icon_switch_off, 38, 23).setValueTAG(R.drawable.icon_switch_off);
        memberActivityIsback.setValueDrawableRight(R.drawable.icon_switch_off, 38, 23).setValueTAG(R.drawable.icon_switch_off);
        memberActivitySelectshop.setValueDrawableRight(R.drawable.arrow_right_small, 8, 13);


    }

    @Override
    protected void setListener() {
        memberActivityEndtime.setValueOnClickListener(this);
        memberActivityStarttime.setValueOnClickListener(this);
        memberActivityIsback.setValueOnClickListener(this);
        memberActivitySelectshop.setValueOnClickListener(this);
        memberActivityIsbackconut.setValueOnClickListener(this);
        submit.setOnClickListener(this);
        //顶部永久和限时
        limit.setOnClickListener(this);
        forEver.setOnClickListener(this);
        getView(R.id.member_activity_hint_forever).setOnClickListener(this);
        getView(R.id.member_activity_hint_range).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Limited mode: the radio images and tags are swapped and the time rows and their
            // divider lines are shown again.
            case R.id.member_activity_hint_range:
            case R.id.member_activity_range_img:
                forEver.setImageResource(R.drawable.icon_radio_switch_off);
                forEver.setTag(R.drawable.icon_radio_switch_off);
                limit.setImageResource(R.drawable.icon_radio_switch_on);
                limit.setTag(R.drawable.icon_radio_switch_on);
                endLine.setVisibility(View.VISIBLE);
                beginLine.setVisibility(View.VISIBLE);
                memberActivityStarttime.setVisibility(View.VISIBLE);
                memberActivityEndtime.setVisibility(View.VISIBLE);
                break;
            case R.id.member_activity_hint_forever:
            // Forever mode hides the time rows; because the forever tag is then on, submit skips
            // the time checks and addHttpParams sends no times.
            case R.id.member_activity_forever_img:
                forEver.setImageResource(R.drawable.icon_radio_switch_on);
                forEver.setTag(R.drawable.icon_radio_switch_on);
                limit.setImageResource(R.drawable.icon_radio_switch_off);
                limit.setTag(R.drawable.icon_radio_switch_off);
                memberActivityStarttime.setVisibility(View.GONE);
                memberActivityEndtime.setVisibility(View.GONE);
                endLine.setVisibility(View.GONE);
                beginLine.setVisibility(View.GONE);
                break;
            case R.id.member_activity_starttime_et:
                // The tag is set before show so selectResult routes the result to the start field.
                timeDialog.setTag(TAG_SELECT_STARTTIME);
                timeDialog.setBegins();
                timeDialog.setSelect(startTimePos);
                timeDialog.show();
                break;
            case R.id.member_activity_endtime_et:
                timeDialog.setTag(TAG_SELECT_EDNTIME);
                timeDialog.setBegins();
                timeDialog.setSelect((endTimePos));
                timeDialog.show();
                break;
            case R.id.member_activity_select_shop_et:
                // The picker is told there is no record, given type "3" and, after a first pick,
                // the current selection; its result arrives in onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHasRecord", false);
                if (stores != null)
                    bundle.putString("selected", stores);
                bundle.putString("type", "3");
                gotoActivityForResult(LifeSelectShopCompassActivity.class, bundle, 10);
                break;
            case R.id.member_activity_isback_et://消费是否返现开关
                // Toggles by comparing the stored tag, then writes the new drawable and tag
                // together so later reads see the same state.
                if (memberActivityIsback.getValueTAG() == R.drawable.icon_switch_on) {
                    memberActivityIsback.setValueDrawableRight(R.drawable.icon_switch_off, 38, 23).setValueTAG(R.drawable.icon_switch_off);

                } else {
                    memberActivityIsback.setValueDrawableRight(R.drawable.icon_switch_on, 38, 23).setValueTAG(R.drawable.icon_switch_on);
                }
                break;
            case R.id.member_activity_isbackconu_et://消费限制
                // Besides the switch, this shows or hides the count input row, which the submit
                // check and the counts parameter depend on.
                if (memberActivityIsbackconut.getValueTAG() == R.drawable.icon_switch_on) {
                    memberActivityIsbackconut.setValueDrawableRight(R.drawable.icon_switch_off, 38, 23).setValueTAG(R.drawable.icon_switch_off);
                    memberActivityBackCount.setVisibility(View.GONE);
                } else {
                    memberActivityIsbackconut.setValueDrawableRight(R.drawable.icon_switch_on, 38, 23).setValueTAG(R.drawable.icon_switch_on);
                    memberActivityBackCount.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.member_activity_submit://提交
                // The checks run in a fixed order and the first empty field stops the submit, so
                // only one problem is reported per tap.
                if (isTvEmpty(memberActivityName.getValueTv(), "活动名称不能为空")) {//活动名称
                    return;
                }
                if (isTvEmpty(memberConsumeReturn) || isTvEmpty(memberConsumeAmount)) {//内容
                    MyUtil.showToast(mContext, "请输入活动内容", 0);
                    return;
                }
                // Start and end times are required only in limited mode, when the forever tag is
                // off.
                if ((int) forEver.getTag() == (R.drawable.icon_radio_switch_off)) {
                    if (isTvEmpty(memberActivityStarttime.getValueTv(), "开始时间不能为空") ||
                            isTvEmpty(memberActivityEndtime.getValueTv(), "结束时间不能为空")) {//时间
                        return;
                    }
                }
                if (isTvEmpty(memberActivitySelectshop.getValueTv(), "门店不能为空")) {//门店
                    return;
                }
                // A count is required only while the count-limit switch is on.
                if (memberActivityIsbackconut.getValueTAG() == R.drawable.icon_switch_on) {//消费返次数
                    if (isTvEmpty(memberActivityBackCount.getValueTv(), "消费返现次数不能为空")) {
                        return;
                    }
                }
                // Request operation 1; the parameters come from addHttpParams and the reply is
                // handled in httpOperation.
                postHttp(Config.URL_ADD_ACTIVITY, 1, true);
                break;
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result with extras replaces stores. The label
        // shows how many comma-separated entries came back: "a,b,c" gives "3家".
        if (resultCode == RESULT_OK && data.getExtras() != null) {
            stores = data.getStringExtra("selected");
            String[] results = stores.split(",");
            memberActivitySelectshop.setValueText(results.length + "家");
        }

    }

    @Override
    protected void httpOperation(JSONObject json, int reqOperate, int posTag)
            throws JSONException {
        MyUtil.showToast(mContext, json.getString("msg"), 0);
        // The server message is shown for every reply, and only result 200 closes the screen; any
        // other result leaves the form filled in for another try.
        switch (json.getInt("result")) {
            case 200:
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    protected void addHttpParams(HttpUtil hu, int reqOperate) {
        hu.add("stores", stores);
        hu.add("activityName", memberActivityName.getValueText());
        hu.add("consumAmount", getViewText(memberConsumeAmount));
        hu.add("consumReturn", getViewText(memberConsumeReturn));
        hu.add("activityType", "2");
        hu.add("returnMode", "2");
        // Times are sent only in limited mode and use the formatted text from selectResult.
        if ((int) forEver.getTag() == (R.drawable.icon_radio_switch_off)) {
            hu.add("startTime", memberActivityStarttime.getValueText());//开始时间
            hu.add("endTime", memberActivityEndtime.getValueText());//结束时间
        }
        // The switch state is sent as "1" when on and "0" when off.
        hu.add("returnCash", memberActivityIsback.getValueTAG() == R.drawable.icon_switch_on ? "1" : "0");
        // When the count limit is off, counts is sent as "0" rather than left out.
        if (memberActivityIsbackconut.getValueTAG() == R.drawable.icon_switch_on) {
            hu.add("counts", memberActivityBackCount.getValueText());//消费返次数
        } else {
            hu.add("counts", "0");
        }

    }
}

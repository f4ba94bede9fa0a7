/*
 * Form screen for creating a recharge activity: the user names it, enters one to three pairs of
 * recharge and bonus amounts, picks shops, chooses between an open-ended activity and a start/end
 * range, and sets a notify switch. Most state lives in the views themselves. Radio and switch
 * states are drawable ids kept in view tags, and the amount fields are tracked in two parallel
 * lists. onClick drives the screen: its submit branch validates the form and calls postHttp.
 * addHttpParams turns the same views into request parameters, and httpOperation shows the server
 * message and closes the screen on result 200.
 */
package com.meltara.app.morning.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;
import com.meltara.app.morning.view.SelectTimeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRechargeActivity extends BaseActivity implements
        View.OnClickListener {

    private ListViewItem memberActivityIssync, memberActivitySelectshop;
    private ListViewItem memberActivityEndtime, memberActivityStarttime;
    private Button submit;
    private LinearLayout containLin;
    private SelectTimeDialog timeDialog;
    //选择开始时间的位置
    private int[] startTimePos = null;
    //选择结束时间的位置
    private int[] endTimePos = null;
    //选择时间的标志
    private final int TAG_SELECT_STARTTIME = 100, TAG_SELECT_EDNTIME = 101;
    /**
     * Comma-separated shop selection returned by the shop picker; null until a result arrives, and
     * passed back to the picker so it can show the current choice.
     */
    private String stores = null;
    private ImageView forEver, limit, addRechargeItem;
    private View endLine, beginLine;

    private LeftRightItem memberActivityName;
    /**
     * Counts the amount rows as a child index in containLin: it starts at 4 and is capped at 6, so
     * at most two rows can be added to the one built into the layout.
     */
    private int defaultIndex = 4;
    /**
     * Parallel lists: the recharge field at index i pairs with the bonus field at index i, so
     * every add and delete must change both lists together or the joined strings fall out of step.
     */
    private List<EditText> rechargeEtList = new ArrayList<>();
    private List<EditText> returnEtList = new ArrayList<>();

    private EditText memberRechargeAmount, memberRechargeReturn;

    public MemberRechargeActivity() {
        super(R.layout.activity_member_recharge);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("添加活动");

        //选择时间的控件
        timeDialog = new SelectTimeDialog(mContext,
                new SelectTimeDialog.ISelectTimeDialogListener() {

                    @Override
                    public void selectResult(String[] selects, int[] pos,
                                             SelectTimeDialog d) {
                        // The dialog is shared by both time rows, so the tag set in onClick just
                        // before show() tells this callback which row to fill.
                        if ((Integer) d.getTag() == TAG_SELECT_STARTTIME) {
                            // Joins the six selected parts into a "a-b-c d:e:f" style text, which
                            // addHttpParams later sends unchanged as startTime.
                            memberActivityStarttime.setValueText(String.format(
                                    "%s-%s-%s %s:%s:%s", selects[0],
                                    selects[1], selects[2], selects[3],
                                    selects[4], selects[5]));
                            // Keeps the wheel positions so the next opening of the dialog starts
                            // from this choice.
                            startTimePos = pos;
                        } else {
                            memberActivityEndtime.setValueText(String.format(
                                    "%s-%s-%s %s:%s:%s", selects[0],
                                    selects[1], selects[2], selects[3],
                                    selects[4], selects[5]));
                            endTimePos = pos;
                        }

                    }
                }).Builder();
    }

    @Override
    protected void initView() {
        addRechargeItem = (ImageView) getView(R.id.add_recharge_item);
        containLin = (LinearLayout) getView(R.id.add_charge_contain);
        memberActivityIssync = (ListViewItem) findViewById(R.id.member_activity_issync);
        memberActivitySelectshop = (ListViewItem) findViewById(R.id.member_activity_select_shop);
        memberActivityEndtime = (ListViewItem) findViewById(R.id.member_activity_endtime);
        memberActivityStarttime = (ListViewItem) findViewById(R.id.member_activity_starttime);
        memberActivityName = (LeftRightItem) findViewById(R.id.member_activity_name);

        memberRechargeReturn = (EditText) findViewById(R.id.member_recharge_send);
        memberRechargeAmount = (EditText) findViewById(R.id.member_recharge_amount);

        submit = (Button) getView(R.id.member_activity_submit);
        //可循环的开关
        forEver = (ImageView) getView(R.id.member_activity_forever_img);
        //固定开关
        limit = (ImageView) getView(R.id.member_activity_range_img);

        endLine = getView(R.id.member_activity_endtime_line);
        beginLine = getView(R.id.member_activity_starttime_line);

        // The radio state is stored as the drawable id in the tag; submit and addHttpParams
        // compare forEver's tag with the off drawable to decide whether times are needed. The
        // screen starts in range mode.
        forEver.setImageResource(R.drawable.icon_radio_switch_off);
        forEver.setTag(R.drawable.icon_radio_switch_off);
        limit.setImageResource(R.drawable.icon_radio_switch_on);
        limit.setTag(R.drawable.icon_radio_switch_on);

    }

    @Override
    protected void setEvent() {

        //初始值添加
        rechargeEtList.add(memberRechargeAmount);
        // Seeds the parallel lists with the pair built into the layout, so there is always at
        // least one recharge row.
        returnEtList.add(memberRechargeReturn);

        memberActivityName.setValueHint("请编辑您的活动名称").setValueHintColor(0xff959595);
        memberActivityEndtime.setValueHint("请选择结束时间").setValueHintColor(
                0xff959595);
        memberActivityStarttime.setValueHint("请选择开始时间").setValueHintColor(
                0xff959595);

        memberRechargeReturn.setHint("送多少钱");
        memberRechargeAmount.setHint("充值多少钱");

        memberRechargeReturn.setHintTextColor(0xff959595);
        memberRechargeAmount.setHintTextColor(0xff959595);

        // Each amount field gets its own limiter bound to that field, and rows added later get the
        // same setup.
        memberRechargeAmount.addTextChangedListener(new
                MemberEditTextLimitTwoPoint(memberRechargeAmount, mContext));
        memberRechargeReturn.addTextChangedListener(new MemberEditTextLimitTwoPoint
                (memberRechargeReturn, mContext));

        memberRechargeReturn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        memberRechargeAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        memberActivitySelectshop.setValueDrawableRight(R.drawable.arrow_right_small, 8, 13);
        // Like the radio images, the sync switch keeps its state as a drawable id in the item's
        // value tag, read again on toggle and in addHttpParams.
        memberActivityIssync.setValueDrawableRight(R.drawable.icon_switch_off, 38, 23).setValueTAG
                (R.drawable.icon_switch_off);

    }

    @Override
    protected void setListener() {

        memberActivityEndtime.setValueOnClickListener(this);
        memberActivityStarttime.setValueOnClickListener(this);
        memberActivitySelectshop.setValueOnClickListener(this);
        memberActivityIssync.setValueOnClickListener(this);
        submit.setOnClickListener(this);
        limit.setOnClickListener(this);
        forEver.setOnClickListener(this);
        getView(R.id.member_activity_hint_forever).setOnClickListener(this);
        getView(R.id.member_activity_hint_range).setOnClickListener(this);
        addRechargeItem.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_activity_endtime_et:
                // Set the tag before show() so the result callback writes to the end-time row,
                // then restore the last picked position, or null if none yet.
                timeDialog.setTag(TAG_SELECT_EDNTIME);
                timeDialog.setBegins();
                timeDialog.setSelect(endTimePos);
                timeDialog.show();
                break;
            case R.id.member_activity_starttime_et:
                timeDialog.setTag(TAG_SELECT_STARTTIME);
                timeDialog.setBegins();
                timeDialog.setSelect(startTimePos);
                timeDialog.show();
                break;
            case R.id.member_activity_forever_img:
            case R.id.member_activity_hint_forever:
                // Open-ended mode: forEver's tag becomes the on drawable, which makes submit skip
                // the time checks and addHttpParams leave out startTime and endTime. The time rows
                // are also hidden.
                forEver.setImageResource(R.drawable.icon_radio_switch_on);
                forEver.setTag(R.drawable.icon_radio_switch_on);
                limit.setImageResource(R.drawable.icon_radio_switch_off);
                limit.setTag(R.drawable.icon_radio_switch_off);

                endLine.setVisibility(View.GONE);
                beginLine.setVisibility(View.GONE);
                memberActivityStarttime.setVisibility(View.GONE);
                memberActivityEndtime.setVisibility(View.GONE);
                break;
            case R.id.member_activity_range_img:
            case R.id.member_activity_hint_range:
                forEver.setImageResource(R.drawable.icon_radio_switch_off);
                forEver.setTag(R.drawable.icon_radio_switch_off);
                limit.setImageResource(R.drawable.icon_radio_switch_on);
                limit.setTag(R.drawable.icon_radio_switch_on);

                endLine.setVisibility(View.VISIBLE);
                beginLine.setVisibility(View.VISIBLE);
                memberActivityStarttime.setVisibility(View.VISIBLE);
                memberActivityEndtime.setVisibility(View.VISIBLE);
                break;
            case R.id.member_activity_select_shop_et:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHasRecord", false);
                // Pass the earlier selection only if one exists, so the picker opens empty the
                // first time.
                if (stores != null) {
                    bundle.putString("selected", stores);
                }
                bundle.putString("type", "3");
                gotoActivityForResult(LifeSelectShopCompassActivity.class,
                        bundle, 10);
                break;
            case R.id.member_activity_issync_et:
                // Flips the switch by comparing the stored drawable id; any tag other than the on
                // drawable counts as off.
                if (memberActivityIssync.getValueTAG() == R.drawable.icon_switch_on) {
                    memberActivityIssync.setValueDrawableRight(R.drawable.icon_switch_off, 38, 23).setValueTAG
                            (R.drawable.icon_switch_off);
                } else {
                    memberActivityIssync.setValueDrawableRight(R.drawable.icon_switch_on, 38, 23).setValueTAG
                            (R.drawable.icon_switch_on);
                }
                break;
            case R.id.member_activity_submit:
                // Checks run in order: name, amount pairs, times (range mode only), then shops. A
                // true result from isTvEmpty stops the submission at that step.
                if (!isTvEmpty(memberActivityName.getValueTv(), "活动名称不能为空")) {

                    // Both strings are empty only when there is a single row with empty text,
                    // which leads to the content-empty toast below.
                    String recharge = getRechargeInfo(rechargeEtList);
                    String returnMsg = getRechargeInfo(returnEtList);
                    if (!recharge.equals("") && !returnMsg.equals("")) {
                        // split() drops trailing empty strings, so a blank last field shows up as
                        // a count mismatch. For example "100,200" with "10," gives 2 parts against
                        // 1. A blank middle field shows up as ",,", and a blank first or last field
                        // as a leading or trailing comma.
                        if (recharge.split(",").length == returnMsg.split(",").length
                                && recharge.indexOf(",,") == -1 && returnMsg.indexOf(",,") == -1
                                && !recharge.startsWith(",") && !returnMsg.startsWith(",")
                                && !recharge.endsWith(",") && !returnMsg.endsWith(",")) {
                            // Only in range mode are both times required; short-circuit evaluation
                            // means only the first empty time is reported.
                            if ((Integer) forEver.getTag() == R.drawable.icon_radio_switch_off
                                    && (isTvEmpty(memberActivityStarttime.getValueTv(),
                                    "开始时间不能为空") || isTvEmpty(
                                    memberActivityEndtime.getValueTv(), "结束时间不能为空"))) {
                                return;
                            }
                            // The shop row's shown text is checked here, not the stores field
                            // itself.
                            if (!isTvEmpty(memberActivitySelectshop.getValueTv(), "门店不能为空")) {
                                postHttp(Config.URL_ADD_ACTIVITY, 1, true);
                            }
                        } else {
                            MyUtil.showToast(mContext, "活动内容不能为空",
                                    Toast.LENGTH_SHORT);
                        }
                    } else {
                        MyUtil.showToast(mContext, "活动内容不能为空", Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.add_recharge_item:

                // Trace: 4 goes to 5, and the row is added at child index 5; the next click goes
                // to 6 and adds at 6; a third click reaches 7, is put back to 6, and only shows
                // the limit toast.
                defaultIndex++;
                if (defaultIndex > 6) {
                    defaultIndex--;
                    MyUtil.showToast(mContext, "最多添加3组活动", Toast.LENGTH_SHORT);
                } else {
                    // Each added row gets the same decimal input type and limiter as the built-in
                    // pair, because the inflated fields start without them.
                    final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_recharge_item, null);
                    final EditText rechargeView = (EditText) view.findViewById(R.id.member_recharge_amount);
                    rechargeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    rechargeView.addTextChangedListener(new MemberEditTextLimitTwoPoint(rechargeView, mContext));
                    final EditText returnView = (EditText) view.findViewById(R.id.member_recharge_send);
                    returnView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    returnView.addTextChangedListener(new MemberEditTextLimitTwoPoint(returnView, mContext));

                    // Added in the same order as the row, so the pair stays aligned with its list
                    // position.
                    rechargeEtList.add(rechargeView);
                    returnEtList.add(returnView);
                    view.findViewById(R.id.delete_content).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The delete handler captures this row's own views, so it removes
                            // exactly its pair from both lists, drops the row from the layout, and
                            // frees one slot.
                            rechargeEtList.remove(rechargeView);
                            returnEtList.remove(returnView);
                            containLin.removeView(view);
                            defaultIndex--;
                        }
                    });
                    // Inserted at the index just counted, which places it after the rows already
                    // present.
                    containLin.addView(view, defaultIndex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked here, so any OK result that carries extras is treated as
        // a shop selection.
        if (resultCode == Activity.RESULT_OK) {
            if (data.getExtras() != null) {
                stores = data.getStringExtra("selected");

                // The shop row shows the number of selected ids; for example "a,b,c" splits into 3
                // parts and shows "3家".
                String[] storeList = stores.split(",");
                memberActivitySelectshop.setValueText(storeList.length + "家");
            }
        }
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag)
            throws JSONException {
        // The server message is shown in every case, but the screen closes only on result 200, so
        // on failure the user can correct the form and submit again.
        MyUtil.showToast(mContext, json.getString("msg"), Toast.LENGTH_SHORT);
        if (json.getInt("result") == 200) {
            finish();
        }
    }

    @Override
    protected void addHttpParams(HttpUtil http, int key) {
        http.add("stores", stores);
        http.add("activityName", memberActivityName.getValueText());
        http.add("rechargeMoney", getRechargeInfo(rechargeEtList));
        http.add("returnMoney", getRechargeInfo(returnEtList));
        http.add("activityType", "1");
        // Times are sent only in range mode, matching the submit checks; open-ended activities
        // send no startTime or endTime.
        if ((Integer) forEver.getTag() == R.drawable.icon_radio_switch_off) {
            http.add("startTime", memberActivityStarttime.getValueText());
            http.add("endTime", memberActivityEndtime.getValueText());
        }
        // The switch state becomes "1" when the stored tag is the on drawable and "0" otherwise.
        http.add("isNotice", memberActivityIssync.getValueTAG()==R.drawable.icon_switch_on ? "1" : "0");
    }

    /**
     * Joins the value that getViewText gives for each field with commas, in list order. Empty
     * fields still get their separator: "100", "" and "200" become "100,,200", which the submit
     * check rejects. An empty list gives "".
     */
    private String getRechargeInfo(List<EditText> lists) {
        String result = "";
        int length = lists.size();
        for (int i = 0; i < length; i++) {
            String text = getViewText(lists.get(i));
            // A comma goes before every field except the first, so n fields always produce n-1
            // commas.
            if (i != 0) {
                result += ",";
            }
            result += text;
        }

        return result;
    }
}

/*
 * Shows the push-notification settings screen: a master switch, voice and ems sub-options, and the
 * set of stores that push. On start it sends two loads, key 2 for the push config and key 4 for
 * the store list, and httpOperation routes each reply by key. Each switch and option keeps its
 * on/off state as a drawable id in its view tag, and addHttpParams reads those tags to build the
 * "val" sent with update keys 1, 5 and 6. isReady gates the master switch until the config has
 * arrived. storesJson gates the store picker until the store list has arrived, and the picker's
 * result updates stores and the label.
 */
package com.meltara.app.morning.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifePushStoreSelectActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to true only after the key 2 config reply is handled, so the master switch ignores
     * clicks until the server state is shown; if that request fails it stays false.
     */
    private boolean isReady = false;
    private ImageView fukuanswitch;
    private TextView pushStoreTv;
    private TextView voicePush,emsPush;
    /**
     * Comma-joined ids of the stores set to push; stays null until the key 4 reply has at least
     * one pushing store or the picker returns.
     */
    private String stores;
    private RelativeLayout pushRel;

    private final int TAG_ACTIVITY_FORRESULT_STORE = 100;

    public UserSetActivity() {
        super(R.layout.user_set_activity);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("设置");
    }

    @Override
    protected void initView() {
        // A missing role reads as -1, which also hides the store row.
        int role = (int) SPUtils.get(mContext, "role", -1);
        if (role != 0) // 角色非 0 时隐藏推送门店设置
            getView(R.id.push_stores_lin).setVisibility(View.GONE);

        pushStoreTv = (TextView) getView(R.id.push_stores);
        viewDrawableRight(pushStoreTv, R.drawable.arrow_right_grey, 8, 12);
        pushStoreTv.setCompoundDrawablePadding(15);
        pushStoreTv.setText("全部门店");

        fukuanswitch = (ImageView) findViewById(R.id.fukuan_switch);
        // The tag, not the image, is the state that onClick and addHttpParams compare, so every
        // change below sets both together.
        fukuanswitch.setTag(R.drawable.icon_switch_off);
        fukuanswitch.setImageResource(R.drawable.icon_switch_off);
        voicePush = (TextView) getView(R.id.voice_push);
        emsPush = (TextView) getView(R.id.ems_push);
        pushRel = (RelativeLayout) getView(R.id.push_rel);

        // The keys 2 and 4 decide which branch of httpOperation handles each reply.
        postHttp(Config.URL_PUSH_GETPUSHCONFIG, 2, true, Config.URL_PUSH_GETPUSHCONFIG);
        postHttp(Config.URL_PUSHSTORES, 4, true, Config.URL_PUSHSTORES);
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        // Keys 1, 5 and 6 send "val" as "1" or "0" from the master switch, voice or ems tag; any
        // other key (the loads 2 and 4) sends no val and calls setShouldCache instead.
        if (key == 1)
            httpUtil.add("val", (int)fukuanswitch.getTag() == R.drawable.icon_switch_on ?"1":"0");
        else if (key == 5)
            httpUtil.add("val", (int)voicePush.getTag() == R.drawable.icon_check ?"1":"0");
        else if (key == 6)
            httpUtil.add("val", (int)emsPush.getTag() == R.drawable.icon_check ?"1":"0");
        else
            httpUtil.setShouldCache();
    }
    private String storesJson = null;
    @Override
    protected void httpOperation(JSONObject json, int key, int tag) throws JSONException {
        // Any result other than 200 only shows the server's msg as a toast, and the views keep
        // their current state.
        if (json.getInt("result") == 200) {
            if (key == 2) {
                json = json.getJSONObject("data");
                int isVoice = json.getInt("voicePush");
                int isEms = json.getInt("emsCnplPush");
                // The master switch is on if either option is 1; e.g. voicePush 0 and emsCnplPush
                // 1 turn the switch on, leave voice unchecked, check ems and show pushRel.
                boolean isVoiceEms = isVoice == 1 || isEms == 1;
                fukuanswitch.setImageResource(isVoiceEms ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
                fukuanswitch.setTag(isVoiceEms ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
                viewDrawableRight(voicePush, isVoice == 1 ? R.drawable.icon_check : R.drawable.icon_not_check, 13, 13);
                viewDrawableRight(emsPush, isEms== 1 ? R.drawable.icon_check : R.drawable.icon_not_check, 13, 13);
                voicePush.setTag(isVoice == 1 ? R.drawable.icon_check : R.drawable.icon_not_check);
                emsPush.setTag(isEms == 1 ? R.drawable.icon_check : R.drawable.icon_not_check);
                pushRel.setVisibility(isVoiceEms ? View.VISIBLE : View.GONE);
                isReady = true;
            }
            if (key == 4) {
                // The raw reply is kept to hand to the store picker; its non-null value also
                // enables the picker.
                storesJson = json.toString();
                String selected = "";
                String allStores = "";
                // "data" holds groups, each with its own "data" array of stores; every id goes
                // into allStores and ids with isPush 1 into selected, each followed by a comma.
                JSONArray groupArray = json.getJSONArray("data");
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject object = groupArray.getJSONObject(i);
                    JSONArray storesArray = object.getJSONArray("data");
                    for (int j = 0; j < storesArray.length(); j++) {
                        json = storesArray.getJSONObject(j);
                        String id = json.getString("id");
                        allStores += id + ",";
                        int isPush = json.getInt("isPush");
                        if (isPush == 1) {
                            selected += id + ",";
                        }
                    }
                }
                // The trailing comma is cut before splitting; e.g. 5 stores with 3 pushing show
                // "3家", all 5 show "全部门店", and none show "无门店" with stores left unchanged.
                if (!selected.equals("")) {
                    stores = selected.substring(0, selected.length() - 1);
                    String[] selectedSps = stores.split(",");
                    String[] allSps = allStores.substring(0, allStores.length() - 1).split(",");
                    if (selectedSps.length == allSps.length) {
                        pushStoreTv.setText("全部门店");
                    } else {
                        pushStoreTv.setText(selectedSps.length + "家");
                    }
                } else {
                    pushStoreTv.setText("无门店");
                }
            }
        } else
            MyUtil.showToast(mContext, json.getString("msg"), 10);
    }

    @Override
    protected void httpErrOperation(int key, int tag) {
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        fukuanswitch.setOnClickListener(this);
        pushStoreTv.setOnClickListener(this);
        voicePush.setOnClickListener(this);
        emsPush.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.fukuan_switch:
                if (isReady) {
                    // Flips the tag between off and on; a tag holding any other id leaves it
                    // unchanged.
                    switch ((int) fukuanswitch.getTag()) {
                        case R.drawable.icon_switch_off:
                            fukuanswitch.setImageResource(R.drawable.icon_switch_on);
                            fukuanswitch.setTag(R.drawable.icon_switch_on);
                            break;
                        case R.drawable.icon_switch_on:
                            fukuanswitch.setImageResource(R.drawable.icon_switch_off);
                            fukuanswitch.setTag(R.drawable.icon_switch_off);
                            break;

                    }
                    // Turning the master switch on checks both options and off unchecks both; both
                    // update requests then go with key 1, so each posts the master state as val.
                    boolean isOpen = (int) fukuanswitch.getTag() == R.drawable.icon_switch_on;
                    viewDrawableRight(voicePush, isOpen ? R.drawable.icon_check : R.drawable.icon_not_check, 13, 13);
                    voicePush.setTag(isOpen ? R.drawable.icon_check : R.drawable.icon_not_check);
                    viewDrawableRight(emsPush, isOpen ? R.drawable.icon_check : R.drawable.icon_not_check, 13, 13);
                    emsPush.setTag(isOpen ? R.drawable.icon_check : R.drawable.icon_not_check);
                    pushRel.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    postHttp(Config.URL_PUSH_UPDATEVOICEPUSH,1, true, Config.URL_PUSH_UPDATEVOICEPUSH);
                    postHttp(Config.URL_PUSH_UPDATEEMSPUSH,1, true, Config.URL_PUSH_UPDATEEMSPUSH);
                }
                break;

            case R.id.ems_push:{
                // change is true when ems was checked, so it flips to unchecked, and key 6 posts
                // the new state.
                boolean change = (int) emsPush.getTag() == R.drawable.icon_check;
                viewDrawableRight(emsPush, change ? R.drawable.icon_not_check : R.drawable.icon_check, 13, 13);
                emsPush.setTag(change ? R.drawable.icon_not_check : R.drawable.icon_check);

                postHttp(Config.URL_PUSH_UPDATEEMSPUSH, 6, true, Config.URL_PUSH_UPDATEEMSPUSH);
                // Once both options are unchecked, the panel is hidden and the master switch is
                // shown off locally, with no extra request.
                if ((int)voicePush.getTag() == R.drawable.icon_not_check && (int)emsPush.getTag() == R.drawable.icon_not_check) {
                    pushRel.setVisibility(View.GONE);
                    fukuanswitch.setImageResource(R.drawable.icon_switch_off);
                    fukuanswitch.setTag(R.drawable.icon_switch_off);
                }
            }break;

            case R.id.voice_push: {
                // Same flip as ems, but for voice with key 5.
                boolean change = (int) voicePush.getTag() == R.drawable.icon_check;
                viewDrawableRight(voicePush, change ? R.drawable.icon_not_check : R.drawable.icon_check, 13, 13);
                voicePush.setTag(change ? R.drawable.icon_not_check : R.drawable.icon_check);

                postHttp(Config.URL_PUSH_UPDATEVOICEPUSH,5, true, Config.URL_PUSH_UPDATEVOICEPUSH);
                if ((int)voicePush.getTag() == R.drawable.icon_not_check && (int)emsPush.getTag() == R.drawable.icon_not_check) {
                    pushRel.setVisibility(View.GONE);
                    fukuanswitch.setImageResource(R.drawable.icon_switch_off);
                    fukuanswitch.setTag(R.drawable.icon_switch_off);
                }


            }
            break;

            case R.id.push_stores:
                // The picker only opens after the store list has loaded; it gets the raw list and,
                // if known, the current selection.
                if (storesJson != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isHasRecord", false);
                    bundle.putString("storesJson", storesJson);
                    if (stores != null) bundle.putString("selected", stores);
                    gotoActivityForResult(LifePushStoreSelectActivity.class, bundle, TAG_ACTIVITY_FORRESULT_STORE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);
        // Cancelled or empty results leave stores and the label unchanged.
        if (resultCode == RESULT_OK && extras != null) {
            switch (requestCode) {
                case TAG_ACTIVITY_FORRESULT_STORE:
                    // An empty string means no store is selected; otherwise the label shows the
                    // count, e.g. "3,8" gives "2家", and this path never shows "全部门店".
                    stores = extras.getStringExtra("selected");
                    if (stores.equals("")) {
                        pushStoreTv.setText("无门店");
                    } else {
                        String[] sp = stores.split(",");
                        pushStoreTv.setText(sp.length + "家");
                    }
                    break;
            }
        }
    }

    /**
     * These match the literal keys 4, 5 and 6 passed to postHttp and checked in addHttpParams and
     * httpOperation.
     */
    private final int HTTP_GET_PUSH = 4;
    private final int HTTP_UPDATE_VOICE = 5;
    private final int HTTP_UPDATE_EMS = 6;
}

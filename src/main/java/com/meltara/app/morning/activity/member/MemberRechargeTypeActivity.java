/*
 * Menu of five recharge types that opens the per-type record screen. Each click builds a bundle
 * with the current store filter, a type code from "1" to "5", a title, and two label/icon pairs
 * for the totals, then starts MemberRechargeTypeRecordActivity. stores is first read from the
 * launching intent and later replaced through the shared observer subject. The activity registers
 * with that subject in init and unregisters in onDestroy.
 */
package com.meltara.app.morning.activity.member;

import android.os.Bundle;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.view.ListViewItem;

public class MemberRechargeTypeActivity extends BaseActivity implements View.OnClickListener,
MemberRechargeObserverSubject.IMemberRechargeObserverSubject{
    /**
     * Bundle keys under which the icons and labels of the two total cells are passed to the record
     * screen.
     */
    public static final String BUNDLE_TOTAL_ICON = "total_icon";
    public static final String BUNDLE_REALITY_ICON = "reality_icon";
    public static final String BUNDLE_TOTAL_HINT = "total_hint";
    public static final String BUNDLE_REALITY_HINT = "reality_hint";

    private ListViewItem referrerrecharge;
    private ListViewItem activaterecharge;
    private ListViewItem backrecharge;
    private ListViewItem sendrecharge;
    private ListViewItem generalrecharge;

    /**
     * Store filter forwarded with every click; the recharge record screen supplies it as the
     * "stores" extra.
     */
    private String stores = "";

    public MemberRechargeTypeActivity() {
        super(R.layout.activity_member_recharge_type);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("充值类型");
        // The launching intent must carry extras for this read to work.
        stores = getIntent().getExtras().getString("stores");
        MemberRechargeObserverSubject.getInstance().addObserver(this);
    }

    @Override
    protected void initView() {
        referrerrecharge = (ListViewItem)findViewById(R.id.referrer_recharge);
        activaterecharge = (ListViewItem)findViewById(R.id.activate_recharge);
        backrecharge = (ListViewItem)findViewById(R.id.back_recharge);
        sendrecharge = (ListViewItem)findViewById(R.id.send_recharge);
        generalrecharge = (ListViewItem)findViewById(R.id.general_recharge);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MemberRechargeObserverSubject.getInstance().removeObserver(this);
    }

    @Override
    protected void setEvent() {
        // All five rows get the same left-icon arguments; only the drawable differs.
        referrerrecharge.setTitleDrawableLeft(R.drawable.icon_recharge_referrer, 18, 20, 10);
        activaterecharge.setTitleDrawableLeft(R.drawable.icon_recharge_activate, 18, 20, 10);
        backrecharge.setTitleDrawableLeft(R.drawable.icon_recharge_type_back, 18, 20, 10);
        sendrecharge.setTitleDrawableLeft(R.drawable.icon_recharge_send, 18, 20, 10);
        generalrecharge.setTitleDrawableLeft(R.drawable.icon_recharge_general, 18, 20, 10);
    }

    @Override
    protected void setListener() {
        // One shared handler for all rows; onClick tells them apart by view id.
        referrerrecharge.setOnClickListener(this);
        activaterecharge.setOnClickListener(this);
        sendrecharge.setOnClickListener(this);
        backrecharge.setOnClickListener(this);
        generalrecharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // stores is put before the switch, so every case, default included, forwards it.
        bundle.putString("stores", stores);
        switch (v.getId()) {
            case R.id.general_recharge:
                bundle.putString("type", "1");
                bundle.putString(BUNDLE_TOTAL_HINT, "充值总额");
                bundle.putString(BUNDLE_REALITY_HINT, "实际收入");
                bundle.putInt(BUNDLE_TOTAL_ICON, R.drawable.icon_recharge_total);
                bundle.putInt(BUNDLE_REALITY_ICON, R.drawable.icon_recharge_received);
                bundle.putString("title", "常规充值");
            break;

            case R.id.send_recharge:
                bundle.putString("type", "2");
                bundle.putString(BUNDLE_TOTAL_HINT, "充值总额");
                bundle.putString(BUNDLE_REALITY_HINT, "实际收入");
                bundle.putInt(BUNDLE_TOTAL_ICON, R.drawable.icon_recharge_total);
                bundle.putInt(BUNDLE_REALITY_ICON, R.drawable.icon_recharge_received);
                bundle.putString("title", "充值满送");
            break;

            case R.id.back_recharge:
                bundle.putString("type", "3");
                // Cash-back uses its own labels and moves the received icon into the first cell.
                bundle.putString(BUNDLE_TOTAL_HINT, "消费金额");
                bundle.putString(BUNDLE_REALITY_HINT, "返现总额");
                bundle.putInt(BUNDLE_TOTAL_ICON, R.drawable.icon_recharge_received);
                bundle.putInt(BUNDLE_REALITY_ICON, R.drawable.icon_recharge_consume_back);
                bundle.putString("title", "消费返现");
            break;

            case R.id.activate_recharge:
                // Types "4" and "5" share labels and icons and differ only in type code and title.
                bundle.putString("type", "4");
                bundle.putString(BUNDLE_REALITY_HINT, "奖励总额");
                bundle.putString(BUNDLE_TOTAL_HINT, "推荐数目");
                bundle.putInt(BUNDLE_TOTAL_ICON, R.drawable.icon_recharge_activate_count);
                bundle.putInt(BUNDLE_REALITY_ICON, R.drawable.icon_recharge_activate_money);
                bundle.putString("title", "激活奖励");
            break;

            case R.id.referrer_recharge:
                bundle.putString("type", "5");
                bundle.putString(BUNDLE_REALITY_HINT, "奖励总额");
                bundle.putString(BUNDLE_TOTAL_HINT, "推荐数目");
                bundle.putInt(BUNDLE_TOTAL_ICON, R.drawable.icon_recharge_activate_count);
                bundle.putInt(BUNDLE_REALITY_ICON, R.drawable.icon_recharge_activate_money);
                bundle.putString("title", "推荐奖励");
            break;

            // An unmatched id still starts the record screen, with only stores in the bundle.
            default:
            break;
        }
        gotoActivity(MemberRechargeTypeRecordActivity.class, bundle);
    }

    @Override
    public void updateStores(String stores) {
        // Only the field changes, so the new filter applies from the next click; nothing is
        // reloaded here.
        this.stores = stores;
    }
}

/*
 * Edits a store's extra service fields and hands them back to the caller. setEvent fills the form
 * from an optional "store" Parcelable. A tap on the service row sends the current selection to
 * StoreSelectServiceActivity, and onActivityResult stores its answer. rightClick returns all four
 * fields with RESULT_OK. The service field carries the selection from setEvent through the picker
 * round trip to the result.
 */
package com.meltara.app.morning.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.StoreBean;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;

/**
 * 其他服务: returns the store's picked services ("service") and typed serviceMore, recommend, storeBrief.
 */
public class OtherServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the picker; onActivityResult acts only on results with this code.
     */
    public static final int SELECT_SERVICE = 10;

    private ListViewItem serviceItem;
    private LeftRightItem serviceMoreItem;
    private LeftRightItem recommendItem;
    private EditText briefEdit;

    /**
     * Picked service types, e.g. "1,3"; "" when none.
     */
    private String service = "";

    public OtherServiceActivity() {
        super(R.layout.activity_other_service);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("其他服务");
        mTitleBar.setRightText("完成");
    }

    @Override
    protected void initView() {
        serviceItem = (ListViewItem) findViewById(R.id.other_service_select);
        serviceMoreItem = (LeftRightItem) findViewById(R.id.other_service_more);
        recommendItem = (LeftRightItem) findViewById(R.id.other_service_recommend);
        briefEdit = (EditText) findViewById(R.id.other_service_brief);

        serviceItem.setTitleText("门店服务");
        serviceItem.setValueHint("请选择");
        serviceMoreItem.setTitleText("其他服务");
        serviceMoreItem.setValueHint("选填").setValueGravity(Gravity.RIGHT);
        recommendItem.setTitleText("推荐");
        recommendItem.setValueHint("选填").setValueGravity(Gravity.RIGHT);
        briefEdit.setHint("门店简介");
    }

    /**
     * Without a "store" extra the fields keep their empty state and service stays "".
     */
    @Override
    protected void setEvent() {
        // Shows what was set on an earlier visit.
        StoreBean store = getIntent().getParcelableExtra("store");
        if (store != null) {
            setService(store.service);
            serviceMoreItem.setValueText(nonNull(store.serviceMore));
            recommendItem.setValueText(nonNull(store.recommend));
            briefEdit.setText(nonNull(store.storeBrief));
        }
    }

    @Override
    protected void setListener() {
        serviceItem.setOnClickListener(this);
    }

    /**
     * The service row is the only view registered with this listener, so only its id is checked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.other_service_select) {
            // StoreSelectServiceActivity reads "service" without a null check.
            Bundle bundle = new Bundle();
            bundle.putString("service", service);
            gotoActivityForResult(StoreSelectServiceActivity.class, bundle, SELECT_SERVICE);
        }
    }

    /**
     * All four extras are returned even if nothing was edited. service is "" when no type is
     * picked, and the brief is trimmed.
     */
    @Override
    public void rightClick(View v) {
        Intent data = new Intent();
        data.putExtra("service", service);
        data.putExtra("serviceMore", serviceMoreItem.getValueText());
        data.putExtra("recommend", recommendItem.getValueText());
        data.putExtra("storeBrief", briefEdit.getText().toString().trim());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * A cancelled picker, or one that returns no data, keeps the earlier selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_SERVICE && resultCode == RESULT_OK && data != null) {
            setService(data.getStringExtra("service"));
        }
    }

    /**
     * Keeps the picked types and shows how many there are.
     */
    private void setService(String types) {
        // A null from the extras becomes "", so the Bundle in onClick never carries null.
        service = nonNull(types);
        if (TextUtils.isEmpty(service)) {
            serviceItem.setValueText("");
        } else {
            // The count comes from the comma split, for example "1,3" gives 2 and shows "已选择2项".
            serviceItem.setValueText("已选择" + service.split(",").length + "项");
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

/*
 * Lets the user pick a store's province, city and area in that order. Each level is chosen through
 * SelectStoreAddress, launched for result with a server URL, the code already chosen and, below
 * province, the parent's code. Incoming extras pre-fill all three levels as "code,name" strings,
 * and each result brings back a name and a code. Choosing a different province clears city and
 * area, and a different city clears area, so a lower level is not kept under a changed parent. The
 * title-bar button returns names and codes once all three are chosen.
 */
package com.meltara.app.morning.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.store.select.SelectStoreAddress;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ListViewItem;

public class StoreLocationActivity extends BaseActivity implements View.OnClickListener {

    private ListViewItem storeArea;
    private ListViewItem storeCity;
    private ListViewItem storeProvince;

    /**
     * An empty code means that level is not chosen yet; rightClick and the city and area clicks
     * test for it.
     */
    private String provinceCode = "";
    private String cityCode = "";
    private String areaCode = "";
    public final static int ACTIVITY_FOR_RESULT_PROVINCE = 10;
    public final static int ACTIVITY_FOR_RESULT_CITY = 11;
    public final static int ACTIVITY_FOR_RESULT_AREA = 12;

    public StoreLocationActivity() {
        super(R.layout.activity_store_location);
    }

    @Override
    protected void init() {
        mTitleBar.setRightText("完成");
        mTitleBar.setTitleText("所在地区");
    }

    @Override
    protected void initView() {
        storeArea = (ListViewItem) findViewById(R.id.store_area);
        storeCity = (ListViewItem) findViewById(R.id.store_city);
        storeProvince = (ListViewItem) findViewById(R.id.store_province);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Each extra is expected as "code,name", so "A,B" splits into code A and name B. Only the
        // province array's length is checked, so city and area must follow the same form. An empty
        // province string splits into one element and leaves all three levels unset.
        String[] province = bundle.getString("province").split(",");
        String[] city = bundle.getString("city").split(",");
        String[] area = bundle.getString("area").split(",");
        if (province.length == 2) {
            provinceCode = province[0];
            cityCode = city[0];
            areaCode = area[0];
            storeProvince.setValueText(province[1]);
            storeCity.setValueText(city[1]);
            storeArea.setValueText(area[1]);
        }
    }


    @Override
    public void rightClick(View v) {
        // Checks run from the top level down, so the prompt names the first missing level.
        if (provinceCode.equals("")) {
            MyUtil.showToast(mContext, "请选择省份", Toast.LENGTH_SHORT);
        } else if (cityCode.equals("")) {
            MyUtil.showToast(mContext, "请选择城市", Toast.LENGTH_SHORT);
        } else if (areaCode.equals("")) {
            MyUtil.showToast(mContext, "请选择区域", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            intent.putExtra("provinceName", storeProvince.getValueText());
            intent.putExtra("cityName", storeCity.getValueText());
            intent.putExtra("areaName", storeArea.getValueText());
            intent.putExtra("provinceCode", provinceCode);
            intent.putExtra("cityCode", cityCode);
            intent.putExtra("areaCode", areaCode);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        storeArea.setOnClickListener(this);
        storeCity.setOnClickListener(this);
        storeProvince.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each selector gets the code already chosen for its level under "select", or an empty
        // string if none.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.store_province:
                bundle.putString("select", provinceCode);
                bundle.putString("httpUrl", Config.URL_STORE_GETPROVINCE);
                bundle.putString("title", "选择省份");
                gotoActivityForResult(SelectStoreAddress.class, bundle, ACTIVITY_FOR_RESULT_PROVINCE);
                break;
            case R.id.store_city:
                // A city list is requested with the province code, so the province must be chosen
                // first.
                if (provinceCode.equals("")) {
                    MyUtil.showToast(mContext, "请先选择省份", Toast.LENGTH_SHORT);
                    return;
                }
                bundle.putString("select", cityCode);
                bundle.putString("provinceCode", provinceCode);
                bundle.putString("title", "选择城市");
                bundle.putString("httpUrl", Config.URL_STORE_GETCITY);
                gotoActivityForResult(SelectStoreAddress.class, bundle, ACTIVITY_FOR_RESULT_CITY);
                break;
            case R.id.store_area:
                // Likewise, the area list needs the city code.
                if (cityCode.equals("")) {
                    MyUtil.showToast(mContext, "请先选择城市", Toast.LENGTH_SHORT);
                    return;
                }
                bundle.putString("select", areaCode);
                bundle.putString("cityCode", cityCode);
                bundle.putString("title", "选择区域");
                bundle.putString("httpUrl", Config.URL_STORE_GETCITYAREA);
                gotoActivityForResult(SelectStoreAddress.class, bundle, ACTIVITY_FOR_RESULT_AREA);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of a selector leaves the current choice as it was.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        Bundle bundle = data.getExtras();
        String name = bundle.getString("name");
        String code = bundle.getString("code");
        if (requestCode == ACTIVITY_FOR_RESULT_PROVINCE) {
            // Lower levels are cleared by comparing names, not codes, so picking the same province
            // again keeps the city and area.
            if (!storeProvince.getValueText().equals(name)) {
                storeArea.setValueText("");
                areaCode = "";
                storeCity.setValueText("");
                cityCode = "";
            }
            storeProvince.setValueText(name);
            provinceCode = code;
        } else if (requestCode == ACTIVITY_FOR_RESULT_CITY) {
            // The same rule applies one level down: a new city clears only the area.
            if (!storeCity.getValueText().equals(name)) {
                storeArea.setValueText("");
                areaCode = "";
            }
            storeCity.setValueText(name);
            cityCode = code;
        } else if (requestCode == ACTIVITY_FOR_RESULT_AREA) {
            // The area has no dependent levels, so it is simply replaced.
            storeArea.setValueText(name);
            areaCode = code;
        }
    }
}

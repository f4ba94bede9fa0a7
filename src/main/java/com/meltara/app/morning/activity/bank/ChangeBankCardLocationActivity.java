/*
 * Shows cities grouped under province headers for choosing a bank account location and returns the
 * choice to the caller. The list is loaded from the city-group endpoint on start and reloaded on
 * every change in the search box. Each response rebuilds the shared list that the adapter
 * displays. Tapping a city row sets RESULT_OK with its name, code and province code and finishes;
 * tapping a province header does nothing.
 */
package com.meltara.app.morning.activity.bank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.BankLocationAdapter;
import com.meltara.app.morning.bean.BankListData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.PinnedSectionListView;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡开户地点列表
 */
public class ChangeBankCardLocationActivity extends BaseActivity implements HttpInterface.HttpUtilListener {
    private EditText et_search;
    private PinnedSectionListView listView;
    private BankLocationAdapter adapter;
    /**
     * Flat list backing the adapter: a header entry with item_type 0 for each province, followed
     * by its cities.
     */
    private ArrayList<BankListData> list = new ArrayList<>();
    /**
     * Name currently shown by the caller. init replaces the default with the intent extra, which
     * may be null, and Operation flags the matching city.
     */
    private String name = "-1";

    public ChangeBankCardLocationActivity() {
        super(R.layout.activity_change_bank_card_list_location);
    }

    @Override
    protected void init() {

        name = getIntent().getStringExtra("name");
        et_search = (EditText) findViewById(R.id.et_search);
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        // Pull-to-refresh is off; new data comes only from the start load and the search box.
        listView.setPullRefreshEnable(false);
        listView.setDivider(new ColorDrawable(0xffe5e5e5));
        listView.setDividerHeight(1);
        adapter = new BankLocationAdapter(mContext, list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("请选择开户地点");
        setSearchEditTextImage();
        sendHttp("");
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 省份分组标题不可选
                if (list.get(position).item_type != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("name", list.get(position).name);
                    // id holds the city's code; the caller stores it as cityId, with provinceCode
                    // kept separately.
                    intent.putExtra("id", list.get(position).id);
                    intent.putExtra("provinceCode", list.get(position).provinceCode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }


            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a new request with the trimmed text.
                sendHttp(s.toString().trim());
            }
        });
    }


    private void setSearchEditTextImage() {
        int drawableImageSize = DensityUtils.dp2px(mContext, 8);
        viewDrawableLeft(et_search, R.drawable.iconfont_sousuo, drawableImageSize, drawableImageSize);
        et_search.setCompoundDrawablePadding((int) (drawableImageSize * 1.5));
    }

    /**
     * Empty keys leave out the keys parameter, so the request asks for the unfiltered list.
     */
    private void sendHttp(String keys) {
        HttpUtil httpUtil =  new HttpUtil(mContext, Config.URL_GET_CITY_GROUP, TAG);
        if (!TextUtils.isEmpty(keys)){
            httpUtil.add("keys",keys);
        }
        httpUtil.setShouldCache();
        httpUtil.send(this);
    }

    @Override
    public void Operation(JSONObject json, int key, int posTag) throws JSONException {
        // The list is cleared before the result is checked and is then rebuilt from scratch.
        list.clear();
        if (json.getInt("result") == 200) {
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject provinceJsonObject = jsonArray.getJSONObject(i);
                // Province row, made with the three-argument constructor and type 0, which the
                // click listener ignores. For data [{provinceCode P, provinceName A, citys [X,
                // Y]}] the list becomes header A, X, Y.
                list.add(new BankListData(provinceJsonObject.getString("provinceCode"),
                        provinceJsonObject.getString("provinceName"), 0));

                JSONArray cityJsonArray = provinceJsonObject.getJSONArray("citys");
                for (int j = 0, leng = cityJsonArray.length(); j < leng; j++) {
                    JSONObject jsonObject = cityJsonArray.getJSONObject(j);
                    BankListData listData = new BankListData(jsonObject.getString("code"), jsonObject.getString("name"));
                    // Each city carries its province's code so that both can be returned on click.
                    listData.provinceCode = provinceJsonObject.getString("provinceCode");
                    // The city matching the caller's current name is marked with before; if name
                    // is null, equals returns false.
                    if (listData.name.equals(name)) {
                        listData.before = true;
                    }
                    list.add(listData);
                }
            }
            adapter.notifyDataSetChanged();
            // Jumps to the top of the new results and gives focus back to the search box.
            listView.setSelection(0);
            et_search.requestFocus();

        } else {
            MyUtil.showToast(mContext, json.getString("msg"), 1);
        }
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {

    }
}

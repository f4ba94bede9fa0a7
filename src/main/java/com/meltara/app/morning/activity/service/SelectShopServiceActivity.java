/*
 * Lists the stores returned by the member-store endpoint and returns the tapped store's id and
 * name to the launching screen as a RESULT_OK result. init reads any earlier choice from the
 * intent extras "selected" and "shopName", and initView sends the request with this activity as
 * the listener. Operation parses the reply with Gson into ItemData and binds the store list
 * through ItemAdapter. A tap reads from that same list by position, stores the choice in the
 * shared fields and passes it to setData, which either warns or finishes with a slide-out
 * animation.
 */
package com.meltara.app.morning.activity.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectShopServiceActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

    private ListView listView;
    private List<ItemData.DataBean> list = new ArrayList<>();

    private ItemAdapter adapter;

    /**
     * Store id of the current choice; -1 means nothing is chosen and is also the default when the
     * launching intent carries no "selected" extra.
     */
    private int selected = -1;
    private String shopName = "";

    public SelectShopServiceActivity() {
        super(R.layout.activity_select_shop_data_compass_life);
    }

    @Override
    protected void init() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);

        selected = getIntent().getIntExtra("selected", -1);
        // getStringExtra returns null when the extra is absent, so this can replace the "" default
        // with null.
        shopName = getIntent().getStringExtra("shopName");
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("选择店铺");
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MEMBER_GETSTORE, TAG);
        httpUtil.send(this);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list that Operation gave to the adapter, so the tapped
                // row and the store read here are the same item.
                selected = list.get(position).getStore_id();
                shopName = list.get(position).getStore_name();
                setData();
            }
        });
    }

    /**
     * Only a choice other than -1 is returned; a store whose id is -1 would be handled as no
     * choice and only show the toast.
     */
    private void setData() {
        if (selected == -1) {
            MyUtil.showToast(this, "您还未选择门店！", 0);
        } else {
            Intent data = new Intent();
            data.putExtra("selected", selected);
            data.putExtra("shopName", shopName);
            setResult(RESULT_OK, data);
            finish();
            // Called right after finish so the closing screen slides out to the right instead of
            // using the default exit animation.
            overridePendingTransition(R.anim.none_anim, R.anim.translate_right_out_400);
        }
    }

    @Override
    public void Operation(JSONObject json, int key, int posTag) throws JSONException {
        // Gson fills ItemData by field name, so result, msg and data must match the JSON keys
        // exactly.
        ItemData data = new Gson().fromJson(json.toString(), ItemData.class);
        // Any other result code leaves the list unbound and shows no message.
        if (data.getResult() == 200) {
            list = data.getData();
            adapter = new ItemAdapter(this, list);
            listView.setAdapter(adapter);
            // An empty store list still gets an adapter, and the toast tells the user the account
            // has no stores.
            if (list.size() == 0) {
                MyUtil.showToast(this, "该账号无所属门店！", 1);
            }
        }
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {

    }


    /**
     * Mirrors the reply envelope: a numeric result code, a message and the array of stores.
     */
    static class ItemData {

        private int result;
        private String msg;
        private List<DataBean> data;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {

            private int store_id;
            private String store_name;

            public int getStore_id() {
                return store_id;
            }

            public void setStore_id(int store_id) {
                this.store_id = store_id;
            }

            public String getStore_name() {
                return store_name;
            }

            public void setStore_name(String store_name) {
                this.store_name = store_name;
            }
        }
    }


    /**
     * Draws each store as a CommonItem row whose left text is the store name at size 17 in colour
     * 0xFF313131, with 15 of vertical padding.
     */
    static class ItemAdapter extends CommonAdapter<ItemData.DataBean> {

        public ItemAdapter(Context context, List<ItemData.DataBean> lists) {
            super(context, lists, R.layout.layout_select_shop_item);
        }

        @Override
        public void convert(ViewHolder viewHolder, ItemData.DataBean data) {
            CommonItem commonItem = viewHolder.getView(R.id.common);
            commonItem.setLeftText(data.getStore_name(), 17, 0xFF313131)
                    .setPaddingg(0, 15, 0, 15);
        }
    }


}

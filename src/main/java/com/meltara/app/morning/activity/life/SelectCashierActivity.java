/*
 * Shows the account's cashiers grouped by letter and sends the tapped cashier's id and name back
 * to the calling screen. init reads any earlier chosen cashier id from the intent, and initView
 * requests the cashier list with this activity as the listener. Operation turns the grouped reply
 * into one flat list of letter header rows and cashier rows and hands the earlier id to the
 * adapter. Tapping a cashier row fills cashierId and cashierName, and setData returns them as the
 * activity result and closes the screen.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.SelectCashierAdapter;
import com.meltara.app.morning.bean.SelectCashierData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCashierActivity extends BaseActivity implements HttpInterface.HttpUtilListener {
    private ListView listView;
    private SelectCashierAdapter adapter;
    /**
     * Stays empty until a cashier row is tapped, and setData refuses to return while it is empty.
     */
    private String cashierId="";//收银员id
    private String cashierName="";
    /**
     * Stays -1 when the caller passed no cashier; otherwise it holds the passed id as an int and
     * is copied into each new adapter.
     */
    private int id =-1;

    public SelectCashierActivity() {
        super(R.layout.activity_select_shop_data_compass_life);
    }


    @Override
    protected void init() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        // An absent or empty cashierId leaves id at -1; any other value must be a decimal integer,
        // or parseInt throws NumberFormatException.
        String cid=getIntent().getExtras().getString("cashierId","");
        if (!cid.equals("")){
            id=Integer.parseInt(cid);
        }

    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("选择收银员");

        // The reply comes back through Operation or ErrOperation because this activity is passed
        // as the listener.
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_ORDER_GETCASHIER, TAG);


        httpUtil.send(this);
    }

    @Override
    protected void setEvent() {

    }


    @Override
    protected void setListener() {
        // 点击收银员条目时把收银员id和名字传回上个界面，字母分组条目不响应
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Header and cashier rows share one list, so the clicked position indexes it
                // directly, and header rows (type 0) are ignored.
                if (adapter.getList().get(position).type != 0) {
                    cashierId = adapter.getList().get(position).id + "";
                    cashierName = adapter.getList().get(position).name;
                    setData();
                }
            }
        });


    }

    private void setData() {
        if (TextUtils.isEmpty(cashierId)) {
            MyUtil.showToast(this, "您还未选择收银员！", 0);
            return;
        } else {
            Intent data = new Intent();
            data.putExtra("cashierId", cashierId);
            data.putExtra("cashierName", cashierName);
            setResult(RESULT_OK, data);
            finish();
            // Runs after finish so the closing screen plays this exit animation instead of the
            // default one.
            SelectCashierActivity.this.overridePendingTransition(R.anim.none_anim, R.anim.translate_right_out_400);
        }
    }

    @Override
    public void Operation(JSONObject response, int action, int position) throws JSONException {

        SelectCashierData selectCashierData = new Gson().fromJson(response.toString(), SelectCashierData.class);
        // Any result code other than 200 leaves the list and adapter as they were, with no
        // message.
        if (selectCashierData.getResult() == 200) {
            adapter = new SelectCashierAdapter(mContext);
            adapter.id=id;

            // Each group adds its uppercased pinyin header and then its cashiers; groups "a" with
            // Ann(3), Amy(5) and "b" with Bo(7) give rows A, Ann, Amy, B, Bo, and tapping position
            // 2 returns cashierId "5".
            for (SelectCashierData.DataBean data : selectCashierData.getData()) {
                SelectCashierAdapter.ItemData itemData = new SelectCashierAdapter.ItemData();
                itemData.name = data.getPinyin().toUpperCase();
                itemData.type = 0;
                adapter.getList().add(itemData);

                for (SelectCashierData.DataBean.CashierBean cashierBean : data.getData()) {
                    SelectCashierAdapter.ItemData itemData1 = new SelectCashierAdapter.ItemData();
                    itemData1.name = cashierBean.getReal_name();
                    itemData1.id = cashierBean.getId();
                    itemData1.type = 1;

                    adapter.getList().add(itemData1);
                }

            }
            listView.setAdapter(adapter);
            // The list is empty only when no groups came back, since every group adds a header row
            // even when it has no cashiers.
            if(adapter.getList().size()==0){
                MyUtil.showToast(SelectCashierActivity.this,"该账号无收银员！",1);
            }
        }
    }

    /**
     * A failed request shows nothing, and the list stays empty.
     */
    @Override
    public void ErrOperation(VolleyError error, int action, int position) {

    }
}

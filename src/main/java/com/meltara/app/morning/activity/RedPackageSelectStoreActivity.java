/*
 * Lets the user pick stores from a list fetched from Config.URL_REDPACKET_GETSTORE and returns the
 * chosen store ids. The list is built in code and has a "选择全部" row at position 0, followed by one
 * "store_id,store_name" string per store. The adapter's names list holds the selected row
 * positions, and isSelectAll marks the select-all state. Both are preset from the comma-separated
 * "stores" extra, changed by row clicks, and read by rightClick to build the comma-joined result.
 */
package com.meltara.app.morning.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.orhanobut.logger.Logger;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPackageSelectStoreActivity extends BaseActivity {

    private ListView listView;
    private RedPackageSelectStoreAdapter redPackageSelectStoreAdapter;

    public RedPackageSelectStoreActivity() {
        // No layout id is passed; init builds the ListView and adds it with addViewInBase.
        super(null);
    }

    @Override
    protected void init() {
        listView=new ListView(this);
        // A transparent selector hides the press highlight, and the one-pixel light grey dividers
        // separate rows.
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0xffeeeeee));
        listView.setDividerHeight(1);
        addViewInBase(listView);
    }

    @Override
    protected void initView() {
        mTitleBar.setRightText("完成");
        mTitleBar.setTitleText("选择门店");
    }

    @Override
    protected void setEvent() {
        // Tag 0 is the only request; addHttpParams only turns on caching.
        postHttp(Config.URL_REDPACKET_GETSTORE, 0, false);
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        // Needs a loaded adapter with a selection or the select-all flag; otherwise a toast asks
        // the user to choose a store.
        if(redPackageSelectStoreAdapter!=null && (redPackageSelectStoreAdapter.isSelectAll || redPackageSelectStoreAdapter.names.size()!=0)) {
            Intent intent=new Intent();
            String stores="";
            // Joins the id part of each selected row. For example, names [1, 3] over rows "5,A"
            // and "7,C" give ",5,7", and the first comma is then dropped to give "5,7".
            for(int i=0;i<redPackageSelectStoreAdapter.names.size();i++){
                String name = redPackageSelectStoreAdapter.getItem(redPackageSelectStoreAdapter.names.get(i));
                stores+=","+name.split(",")[0];
            }
            if(stores.length()>0) stores=stores.substring(1);
            intent.putExtra("stores", stores);
            setResult(RESULT_OK,intent);
            finish();
        }else {
            MyUtil.showToast(mContext, "请选择门店", 0);
        }

    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on row 0 flips select-all and rebuilds names from scratch. It holds
                // every store position when the flag turns on, and is empty when it turns off.
                if(position==0){
                    redPackageSelectStoreAdapter.isSelectAll=!redPackageSelectStoreAdapter.isSelectAll;
                    redPackageSelectStoreAdapter.names.clear();
                    // position 0 is the "select all" row, not a store
                    if(redPackageSelectStoreAdapter.isSelectAll)
                    for(int i=1;i<redPackageSelectStoreAdapter.getList().size();i++){
                        redPackageSelectStoreAdapter.names.add(i);
                    }
                }else {
                    if (redPackageSelectStoreAdapter.names.contains(position)) {
                        // The Integer cast makes List.remove remove the value rather than the
                        // element at that index. Deselecting any store also clears select-all.
                        redPackageSelectStoreAdapter.names.remove((Integer) position);
                        redPackageSelectStoreAdapter.isSelectAll=false;
                    } else {
                        redPackageSelectStoreAdapter.names.add(position);
                    }
                }
                // Redraws the rows so the tick icons follow names and isSelectAll.
                redPackageSelectStoreAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void addHttpParams(HttpUtil mHttpUtil, int posTag) {
        // Marks this request as cacheable and adds no parameters.
        mHttpUtil.setShouldCache();
    }

    @Override
    protected void httpOperation(JSONObject json, int posTag, int flag) throws JSONException {
        if (json.getInt("result") == 200) {
            // The incoming "stores" extra uses the same comma-separated id format that rightClick
            // returns, so a previous choice can be shown again.
            String stroe = getIntent().getExtras().getString("stores");
            List<String> selects=new ArrayList<>();
            if(!TextUtils.isEmpty(stroe)){
                Logger.e("select store"+stroe);
                String[] storesList = stroe.split(",");
                for (int j=0;j<storesList.length;j++){
                    selects.add(storesList[j]);
                }
            }
            List<String> list=new ArrayList<>();
            // Row 0 is the select-all label and holds no store. This is why store i is stored at
            // position i + 1.
            list.add("选择全部");
            redPackageSelectStoreAdapter = new RedPackageSelectStoreAdapter(mContext,list);
            JSONArray array = json.getJSONArray("data");
            int length = array.length();
            for (int i=0;i<length;i++){
                JSONObject jsonObject = array.getJSONObject(i);
                list.add(jsonObject.getString("store_id")+","+jsonObject.getString("store_name"));
                // Store ids are compared as strings. For example, stores "5,7" with ids 5, 6, 7 at
                // i = 0, 1, 2 give names [1, 3].
                if(selects.contains(jsonObject.getString("store_id")))
                redPackageSelectStoreAdapter.names.add(Integer.valueOf(i)+1);
            }
            // Select-all is set only when every store row was preselected. In the example, 2 + 1
            // is not equal to 4 rows, so it stays off.
            if(redPackageSelectStoreAdapter.names.size()+1==list.size())
            redPackageSelectStoreAdapter.isSelectAll=true;
            listView.setAdapter(redPackageSelectStoreAdapter);
        } else {
            // A non-200 reply shows the server's msg and sets no adapter.
            MyUtil.showToast(mContext, json.getString("msg"), 0);
        }
    }


    class RedPackageSelectStoreAdapter extends CommonAdapter<String>{
        /**
         * Holds positions in the list, not store ids, and never includes position 0.
         */
        public List<Integer> names=new ArrayList<>();
        public boolean isSelectAll=false;
        public RedPackageSelectStoreAdapter(Context context, List<String> datas) {
            super(context, datas, R.layout.lv_item_select_red_package_store);
        }

        @Override
        public void convert(ViewHolder helper, String item) {

            // Row 0 shows its label as is. Store rows show the text after the comma, which is the
            // store name.
            helper.setText(R.id.title,helper.getPosition()==0?item:item.split(",")[1]);
            // Without select-all, a row is green only if its position is in names, and row 0 is
            // always grey. With select-all, every row, including row 0, is green.
            if(!isSelectAll){
                helper.setImageRes(R.id.image,names.contains(helper.getPosition())&&helper.getPosition()!=0?R.drawable.green_ok:R.drawable.grey_ok);
            }else {
                helper.setImageRes(R.id.image,R.drawable.green_ok);
            }
        }
    }
}

/*
 * Lets the user tick stores from a JSON list passed in as the "jsonString" extra and returns the
 * chosen ids. The starting selection comes from the saved SHOP_SELECTED preference, and the
 * "selected" extra is used only when no selection was saved. setEvent parses the stores into the
 * shared list and marks those whose id is in that selection. Both the title-bar back action and
 * the back key go through setData, which saves and returns the choice or refuses an empty one.
 */
package com.meltara.app.morning.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择指南针门店数据
 * <p>
 * 传 selected 为选中的id，以逗号分开
 * 返回 为选中的id，以逗号分开
 */
public class SelectShopDataCompassActivity extends BaseActivity {

    private ListView listView;
    private String jsonString,selected;
    /**
     * Shared by the adapter, the click handler and setData; a click flips an entry's selected flag
     * in place.
     */
    private List<SelectedShopData> List = new ArrayList<>();
    public static final String SHOP_SELECTED = "shopSelected";
    public SelectShopDataCompassActivity() {
        super(R.layout.activity_select_shop_data_compass);
    }

    @Override
    protected void init() {
        listView = (ListView) findViewById(R.id.listview);
        // A previously saved choice wins over the caller's "selected" extra.
        selected=(String) SPUtils.get(mContext,SHOP_SELECTED,"");
        if(selected==null||selected.equals(""))
            selected=getIntent().getStringExtra("selected");
        jsonString=getIntent().getStringExtra("jsonString");
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("选择门店");
        listView.setDivider(new ColorDrawable(0xffe5e5e5));
        listView.setDividerHeight(1);
    }

    @Override
    protected void setEvent() {
        try {
            JSONObject json = new JSONObject(jsonString);
            // A result other than 200 leaves the list empty, and the empty-store toast below then
            // shows.
            if (json.getInt("result") == 200) {
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    List.add(new SelectedShopData(json.getInt("id"), json.getString("storeName"), false));
                }
            }
            boolean flag = false;
            // Ids are matched as text. For example, selected "3,8" with store ids 3, 5 and 8 marks
            // stores 3 and 8.
            String[] ids = selected.split(",");
            for (SelectedShopData data : List) {
                for (String str : ids) {
                    if (str.equals("" + data.id))
                        flag = true;
                }
                if (flag)
                    data.selected = true;
                // The flag is reset after each store, so one match does not carry over to the next
                // store.
                flag = false;
            }
            if (List.size()==0){
                MyUtil.showToast(SelectShopDataCompassActivity.this,"该账号无所属门店！",1);
            }
            final SelectShopAdapter adapter = new SelectShopAdapter(this, List, R.layout.layout_select_shop);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List.get(position).selected = !List.get(position).selected;
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });
    }

    class SelectShopAdapter extends CommonAdapter<SelectedShopData> {

        public SelectShopAdapter(Context context, List<SelectedShopData> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder helper, SelectedShopData item) {
            helper.setText(R.id.name, item.name);
            ImageView imageView = (ImageView) helper.getView(R.id.img);
            // The icon follows the item's selected flag: ios_selected when ticked, ios_unselected
            // otherwise.
            helper.setImageResource(item.selected ? R.drawable.ios_selected : R.drawable.ios_unselected, R.id.img);
        }
    }

    class SelectedShopData {
        public int id;
        public String name;
        public boolean selected;

        public SelectedShopData(int id, String name, boolean selected) {
            this.id = id;
            this.name = name;
            this.selected = selected;
        }
    }

    private void setData() {
        // With no stores at all, the activity closes without setting a result.
        if (List.size()==0){
            finish();
        }else {
            String str="";
            for (SelectedShopData s:List){
                if(s.selected){
                    // Builds "id," for each ticked store. For example, "3,8," is trimmed below to
                    // "3,8".
                    str+=s.id+",";
                }
            }
            // When nothing is ticked, a toast appears and the activity stays open.
            if(str.equals("")){
                MyUtil.showToast(this,"请至少选择一个门店！",0);
            }else{
                Intent data=new Intent();
                data.putExtra("selected",str.substring(0,str.length()-1));
                // The saved copy is what init prefers the next time the screen opens.
                SPUtils.put(mContext,SHOP_SELECTED,str.substring(0,str.length()-1));
                setResult(RESULT_OK,data);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs setData and is consumed; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

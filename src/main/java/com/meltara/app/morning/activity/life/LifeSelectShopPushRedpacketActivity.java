/*
 * Lets the user pick shops, grouped by city, and returns the picked shop ids as one
 * comma-separated string. The starting selection comes from saved preferences or the launching
 * intent and is matched against the shop list the server returns. Each shop is marked as an
 * ItemData, and city flags and the header's all-shops flag are then derived from those items by
 * the two checkSelected overloads. The header, the city rows and the nested shop rows all change
 * the same List and then refresh the outer adapter. The confirm button collects the selected ids,
 * saves them and finishes with RESULT_OK.
 */
package com.meltara.app.morning.activity.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.CommonItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeSelectShopPushRedpacketActivity extends BaseActivity {
    private ListView listView;
    /**
     * One entry per city, in server order; the outer adapter is built on this same list instance,
     * so it is cleared and refilled rather than replaced.
     */
    protected List<SelectedShopData> List = new ArrayList<>();
    /**
     * Comma-separated ids that should start out selected, such as "3,7"; null means none.
     */
    protected String selected = null;
    protected SelectShopAdapter adapter;
    public static final String SHOP_SELECTED = "shopSelected";
    private CommonItem common_title;
    /**
     * True only when every city in List is fully selected; it drives the header's green or grey
     * tick.
     */
    private boolean isAllSelected = false;

    public LifeSelectShopPushRedpacketActivity() {
        super(R.layout.activity_select_shop_data_compass_life);
    }

    @Override
    protected void httpOperation(JSONObject jb, int requestCode, int position) throws JSONException {
        // Splitting "3,7" gives ["3","7"]; each shop's id string is compared with these entries
        // one by one.
        String[] array;
        if (selected != null)
            array = selected.split(",");
        else
            array = new String[0];
        boolean isItemSelected = false;
        // The list is only cleared and rebuilt on result 200; any other result keeps the old rows
        // and shows the server message.
        if (jb.getInt("result") == 200) {
            List.clear();
            JSONArray ja = jb.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jbi = ja.getJSONObject(i);
                // A city starts as selected, so a city with no shops stays selected because
                // checkSelected has no items to clear it.
                SelectedShopData shopData = new SelectedShopData(jbi.getString("city"), true);
                JSONArray jaShop = jbi.getJSONArray("data");
                for (int j = 0; j < jaShop.length(); j++) {
                    JSONObject jbj = jaShop.getJSONObject(j);
                    String shopId = jbj.getString("id");
                    for (String anArray : array) {
                        if (anArray.equals(shopId)) {
                            isItemSelected = true;
                        }
                    }
                    shopData.list.add(new ItemData(jbj.getInt("id"), jbj.getString("name"), isItemSelected));
                    // Reset for the next shop, or every shop after a match would also be marked.
                    isItemSelected = false;
                }
                // The city flag follows its shops: true only if all are selected.
                checkSelected(shopData);
                List.add(shopData);
            }
        } else {
            MyUtil.showToast(this, jb.getString("msg"), 1);
        }
        // Needs the adapter from initView to exist before a response arrives; it runs on both
        // branches.
        adapter.notifyDataSetChanged();
        // Recomputed after the cities are built, so the header tick matches the loaded data.
        checkSelected(List);
    }


    @Override
    protected void addHttpParams(HttpUtil hu, int requestCode) {
        hu.setShouldCache();
    }

    @Override
    protected void init() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(1);
        listView.setDivider(new ColorDrawable(0xffe6e6e6));
        common_title = new CommonItem(mContext);
        listView.addHeaderView(common_title);

        // Expects the launching intent to carry extras; the saved selection is read only when
        // isHasRecord is true.
        Boolean isHasRecord = getIntent().getExtras().getBoolean("isHasRecord");
        if (isHasRecord) {
            selected = (String) SPUtils.get(mContext, SHOP_SELECTED, "");
        }
        // Falls back to the intent's "selected" extra when nothing was saved, so a saved selection
        // takes priority.
        if (selected == null || selected.equals("")) {
            selected = getIntent().getStringExtra("selected");
        }
        sendHttp();
    }

    protected void parseJson() {
    }

    protected void sendHttp() {
        postHttp(Config.URL_CAN_ADD_REDPACKET, 0, true);
    }


    @Override
    protected void initView() {
        mTitleBar.setTitleText("选择门店");
        mTitleBar.setRightText("确定");
        common_title.setLeftText("全部门店", 17, 0xff313131).setRightImage(R.drawable.grey_ok, 20, 20, 0)
                .setPaddingg(0, 15, 0, 15);
        adapter = new SelectShopAdapter(LifeSelectShopPushRedpacketActivity.this, List);
        listView.setAdapter(adapter);
        parseJson();
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        // Tapping the header toggles every city and every shop to the new state in one pass.
        common_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllSelected = !isAllSelected;
                common_title.setRightImage(isAllSelected ? R.drawable.green_ok : R.drawable.grey_ok);
                if (isAllSelected) {
                    for (SelectedShopData shopData : List) {
                        shopData.selected = true;
                        for (ItemData itemData : shopData.list) {
                            itemData.selected = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    common_title.setRightImage(R.drawable.green_ok);
                } else {
                    for (SelectedShopData shopData : List) {
                        shopData.selected = false;
                        for (ItemData itemData : shopData.list) {
                            itemData.selected = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    common_title.setRightImage(R.drawable.grey_ok);
                }
            }
        });
    }

    @Override
    public void rightClick(View v) {
        setData();
    }

    private void setData() {
        // With no data loaded the screen closes without setting a result.
        if (List.size() == 0) {
            finish();
        } else {
            // Builds "3,7," by appending each selected id and a comma.
            String checkId = "";
            for (SelectedShopData bean : List) {
                for (ItemData item : bean.list) {
                    if (item.selected)
                        checkId += item.id + ",";
                }
            }
            if (checkId.equals(""))
                MyUtil.showToast(LifeSelectShopPushRedpacketActivity.this, "请至少选择一个门店！", 0);
            else {
                // Drops the trailing comma, so "3,7," becomes "3,7"; this is safe because the
                // empty case was handled above.
                checkId = checkId.substring(0, checkId.length() - 1);
                Intent intent = new Intent();
                intent.putExtra("selected", checkId);
                // The same string is saved under SHOP_SELECTED, so the next launch with
                // isHasRecord set starts from it.
                SPUtils.put(mContext, LifeSelectShopPushRedpacketActivity.SHOP_SELECTED, checkId);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Sets the city's flag to true if all its shops are selected and to false at the first one
     * that is not; with no shops the flag is left as it was.
     */
    protected void checkSelected(SelectedShopData mData) {
        for (ItemData item : mData.list) {
            if (!item.selected) {
                mData.selected = false;
                break;
            } else {
                mData.selected = true;
            }
        }
    }

    /**
     * Same rule one level up: isAllSelected becomes false at the first unselected city, and an
     * empty list leaves it unchanged before the header image is updated.
     */
    protected void checkSelected(List<SelectedShopData> mData) {
        for (SelectedShopData bean : mData) {
            if (!bean.selected) {
                isAllSelected = false;
                break;
            } else {
                isAllSelected = true;
            }
        }
        common_title.setRightImage(isAllSelected ? R.drawable.green_ok : R.drawable.grey_ok);
    }

    /**
     * A city group: its name, its shops and whether all of them are selected.
     */
    class SelectedShopData {
        public String name;
        public ArrayList<ItemData> list = new ArrayList<>();
        public boolean selected;

        public SelectedShopData(String name) {
            super();
            this.name = name;
        }

        public SelectedShopData(String name, boolean selected) {
            super();
            this.name = name;
            this.selected = selected;
        }
    }

    /**
     * One shop: numeric id sent back in the result, display name and selection state.
     */
    class ItemData {
        public int id;
        public String name;
        public boolean selected;

        public ItemData(int id, String name, boolean selected) {
            super();
            this.id = id;
            this.name = name;
            this.selected = selected;
        }

    }

    /**
     * Binds one city per row, with its shops in a nested ListView.
     */
    class SelectShopAdapter extends CommonAdapter<SelectedShopData> {

        public SelectShopAdapter(Context context, List<SelectedShopData> lists) {
            super(context, lists, R.layout.layout_select_shop_life);
        }

        @Override
        public void convert(ViewHolder viewHolder, final SelectedShopData data) {
            viewHolder.setText(R.id.name, data.name);
            viewHolder.setImageResource(data.selected ? R.drawable.green_ok : R.drawable.grey_ok, R.id.img);
            ListView shopListView = (ListView) viewHolder.getView(R.id.listView);
            // A new ItemAdapter is made on every bind, so the nested list always shows the current
            // data.list.
            ItemAdapter adapter = new ItemAdapter(mContext, data.list);
            shopListView.setAdapter(adapter);

            View layout = viewHolder.getView(R.id.layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping the city row flips the city and forces all of its shops to match,
                    // then refreshes the header state.
                    data.selected = !data.selected;
                    for (ItemData item : data.list) {
                        item.selected = data.selected;
                    }
                    notifyDataSetChanged();
                    checkSelected(List);
                }
            });
            shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping one shop flips only that shop, then recomputes its city and then the
                    // header, in that order, because the header depends on the city flag.
                    boolean iskSelected = data.list.get(position).selected;
                    data.list.get(position).selected = !iskSelected;

                    checkSelected(data);
                    checkSelected(List);
                    // The outer adapter is refreshed so the city tick and the nested list are
                    // rebuilt.
                    LifeSelectShopPushRedpacketActivity.this.adapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Every shop row gets the green tick image; selection only changes whether it is visible.
         */
        class ItemAdapter extends CommonAdapter<ItemData> {

            public ItemAdapter(Context context, List<ItemData> lists) {
                super(context, lists, R.layout.layout_select_shop_item);
            }

            @Override
            public void convert(ViewHolder viewHolder, ItemData data) {
                CommonItem itemCommon = (CommonItem) viewHolder.getView(R.id.common);
                itemCommon.setLeftText(data.name, 17, 0xcc313131)
                        .setPaddingg(0, 15, 0, 15)
                        .setRightImage(R.drawable.green_ok, 20, 20, 0);
                itemCommon.setRightImageVisable(data.selected);
            }
        }
    }
}

/*
 * Lets the user tick any number of store services from a server-fetched list, and returns the
 * ticked types as a comma-separated "service" extra. init builds the list and reads the previously
 * chosen string from the launching intent. initView adds a header holding a select-all image and
 * requests the service list; httpOperation then pre-marks entries found in that string. Item taps
 * and the select-all image both update the shared lists, selectsList and the image tag, which
 * records whether select-all is on. The right title-bar button collects the marks and finishes
 * with RESULT_OK.
 */
package com.meltara.app.morning.activity.store;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.SelectServiceAdapter;
import com.meltara.app.morning.bean.StoreService;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSelectServiceActivity extends BaseActivity {

    private XListView listView;
    private ImageView selectAllIv;
    private List<String> selectsList;
    private List<StoreService> lists;
    private SelectServiceAdapter adapter;
    /**
     * Comma-separated types chosen before this screen opened, read in init and used only when the
     * service list arrives, to pre-mark matching entries.
     */
    private String service = "";

    public StoreSelectServiceActivity() {
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("选择服务");
        mTitleBar.setRightText("完成");
        listView = new XListView(this);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(0xfff3f3f3));
        listView.setDividerHeight(2);
        lists = new ArrayList<>();
        adapter = new SelectServiceAdapter(mContext, lists);
        listView.setAdapter(adapter);
        service = getIntent().getExtras().getString("service");
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        selectsList = new ArrayList<>();
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        // This local shadows the field, so the string sent back is rebuilt purely from the current
        // select flags rather than from the incoming value.
        String service = "";
        int length = lists.size();
        for (int i = 0; i < length; i++) {
            StoreService storeService = lists.get(i);
            // The first ticked type goes in bare and later ones get a leading comma; ticked types
            // a and c give "a" then "a,c". Checking the non-empty case first matters: in the other
            // order, the first ticked type would be appended twice in the same pass.
            if (!service.equals("") && storeService.select) {
                service += "," + storeService.type;
            }
            if (service.equals("") && storeService.select) {
                service += storeService.type;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("service", service);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initView() {
        addViewInBase(listView);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_store_service_title, null);
        selectAllIv = (ImageView) view.findViewById(R.id.select_img);
        // The tag mirrors the image shown so the select-all handler can read the current state; it
        // starts off (grey) until the response decides.
        selectAllIv.setTag(R.drawable.grey_ok);
        listView.addHeaderView(view);
        // Key 0 is the only request this screen makes; addHttpParams marks it cacheable and
        // httpOperation handles the reply.
        postHttp(Config.URL_STORE_GET_SERVICE, 0, true);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped entry and keeps selectsList in step, adding its type when
                // ticked and removing one matching occurrence when unticked.
                StoreService storeService = lists.get(position);
                storeService.select = !storeService.select;
                adapter.notifyDataSetChanged();
                if (storeService.select) {
                    selectsList.add(storeService.type);
                }else {
                    selectsList.remove(storeService.type);
                }

                // Select-all shows as on only when the ticked count equals the list size; with an
                // empty list both are 0, so it shows as on.
                if (selectsList.size() == lists.size()) {
                    selectAllIv.setImageResource(R.drawable.green_ok);
                    selectAllIv.setTag(R.drawable.green_ok);
                }else {
                    selectAllIv.setImageResource(R.drawable.grey_ok);
                    selectAllIv.setTag(R.drawable.grey_ok);
                }
            }
        });

        selectAllIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored tag rather than the image. When select-all is on, every entry
                // is unticked and selectsList ends empty; when it is off, every entry is ticked
                // and every type is added.
                boolean isSelect = (int)selectAllIv.getTag() == R.drawable.green_ok;
                int length = lists.size();
                selectsList.clear();
                for (int i = 0; i < length; i++) {
                    lists.get(i).select = !isSelect;
                    if (!isSelect) {
                        selectsList.add(lists.get(i).type);
                    }
                }
                adapter.notifyDataSetChanged();
                // Image and tag both flip to the opposite of the state read above, so the next
                // click sees the new state.
                selectAllIv.setImageResource(isSelect ? R.drawable.grey_ok : R.drawable.green_ok);
                selectAllIv.setTag(!isSelect ? R.drawable.green_ok : R.drawable.grey_ok);
            }
        });
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        httpUtil.setShouldCache();
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        if (json.getInt("result") == 200) {
            // Both lists are cleared so a repeated response replaces entries instead of appending,
            // and selectsList is rebuilt from the pre-marked entries only.
            lists.clear();
            selectsList.clear();
            JSONArray array = json.getJSONArray("data");
            int length = array.length();
            // Splits the incoming string into types, so "a,c" gives [a, c], and each server entry
            // is marked if its type is in that list.
            String[] selects= service.split(",");
            List<String> selectList = new ArrayList<>();
            for (int j = 0; j < selects.length; j++) {
                selectList.add(selects[j]);
            }
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                StoreService storeService = new StoreService();
                storeService.name = jsonObject.getString("name");
                storeService.type = jsonObject.getString("type");
                storeService.select = selectList.contains(storeService.type);
                if (storeService.select) {
                    selectsList.add(storeService.type);
                }
                lists.add(storeService);
            }
            adapter.notifyDataSetChanged();
            // Same select-all rule as for item taps: the image is on only if every loaded entry
            // was pre-marked.
            if (lists.size() == selectsList.size()) {
                selectAllIv.setImageResource(R.drawable.green_ok);
                selectAllIv.setTag(R.drawable.green_ok);
            }else {
                selectAllIv.setImageResource(R.drawable.grey_ok);
                selectAllIv.setTag(R.drawable.grey_ok);
            }
        }
    }
}

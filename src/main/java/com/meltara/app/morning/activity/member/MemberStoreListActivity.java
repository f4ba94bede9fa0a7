/*
 * Shows the stores passed in the intent's comma-separated "stores" string as a plain white list
 * built in code.
 */
package com.meltara.app.morning.activity.member;

import android.graphics.Color;
import android.widget.ListView;

import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.MemberStoreListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动门店的列表
 */
public class MemberStoreListActivity extends BaseActivity {

    private ListView listView;
    private MemberStoreListAdapter adapter;
    private List<String> lists = new ArrayList<String>();

    public MemberStoreListActivity() {
        // No layout id is given; the ListView is created in init and added through addViewInBase.
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("活动门店");
        listView = new ListView(mContext);
        listView.setBackgroundColor(Color.WHITE);
        addViewInBase(listView);
        String stores = getIntent().getExtras().getString("stores");
        // split drops trailing empty pieces, so "a,b," gives two rows, while "a,,b" keeps an empty
        // middle row and an empty string gives one empty row.
        String[] strings = stores.split(",");
        for (int i = 0; i < strings.length; i++) {
            lists.add(strings[i]);
        }
        adapter = new MemberStoreListAdapter(mContext, lists);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {

    }
}

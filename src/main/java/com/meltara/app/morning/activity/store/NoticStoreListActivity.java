/*
 * Shows the strings passed in under "stores" in a plain list with pull-to-refresh and load-more
 * turned off. Each entry must be "type,name" with type 0 or 1; the adapter splits on the comma to
 * choose a heading or body layout and the text to show.
 */
package com.meltara.app.morning.activity.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.view.XListView;

import java.util.List;

/**
 * 已推荐店铺列表
 */
public class NoticStoreListActivity extends BaseActivity {

    private XListView listView;
    private NoticStoreAdapter adapter;

    private List<String> list;

    public NoticStoreListActivity() {
        // No layout resource: the list view is built in code and added with addViewInBase.
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("推荐门店");
        // getExtras must not be null here, so this screen has to be started with a bundle holding
        // "stores".
        list = getIntent().getExtras().getStringArrayList("stores");
        adapter = new NoticStoreAdapter(mContext, list);
    }

    @Override
    protected void initView() {
        listView = new XListView(this);
        listView.setBackgroundColor(Color.WHITE);
        // An opaque light-gray divider 2 pixels high between rows.
        listView.setDivider(new ColorDrawable(0xfff3f3f3));
        listView.setDividerHeight(2);
        addViewInBase(listView);

        listView.setAdapter(adapter);
        listView.setPullLoadEnableFalse();
        listView.setPullRefreshEnable(false);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {

    }

    //门店adapter，条目格式为"类型,名称"
    class NoticStoreAdapter extends CommonAdapter<String> {

        public static final int ITEM_TITLE = 0;
        public static final int ITEM_BODY = 1;
        /**
         * The view type count must be above the highest type id, so it is 2 for ids 0 and 1; an
         * entry with any other leading number would give a type outside the range ListView
         * accepts.
         */
        public static final int ITEM_COUNT = ITEM_BODY + 1;

        public NoticStoreAdapter(Context context, List<String> items) {
            super(context, items, R.layout.layout_notic_store_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 0 gets the title layout and type 1 the adapter's default layout; ListView only
            // hands back a convertView of the same type, so the layout passed matches it.
            ViewHolder viewHolder = ViewHolder.get(mContext, position, convertView, parent,
                    (getItemViewType(position) == ITEM_TITLE) ? R.layout
                            .layout_notic_store_item_title : mLayoutId);
            convert(viewHolder, getItem(position));
            return viewHolder.getmConvertView();
        }

        @Override
        public void convert(ViewHolder holder, String item) {
            // Shows the text after the first comma, e.g. "1,StoreA" shows StoreA; a name holding a
            // comma is cut there, and an entry with no comma throws.
            holder.setText(R.id.notic_store_name, item.split(",")[1]);
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            String item = getItem(position);
            // Parses the part before the comma, e.g. "0,CityA" gives 0 for a heading.
            int type = Integer.parseInt(item.split(",")[0]);
            return type;
        }
    }
}

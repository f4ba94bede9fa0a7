/*
 * Base screen for picking one item from a paged, searchable server list; subclasses supply only
 * the JSON parsing and any extra request parameters. The title and request URL come from the
 * launching intent. The same URL is posted with key 1 on open and on each search edit, key 2 on
 * pull-to-refresh and key 3 on load-more. httpOperation replaces the list for keys 1 and 2 and
 * appends for key 3, and a tapped row returns its name, code and codeBelong with RESULT_OK.
 */
package com.meltara.app.morning.activity.store.select;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.SelectAdapter;
import com.meltara.app.morning.bean.SelectBean;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SelectStoreInformationActivity extends BaseActivity {
    private EditText et_search;
    protected XListView listView;

    private String httpUrl;
    protected List<SelectBean> lists;
    private SelectAdapter adapter;
    /**
     * Page number for load-more. It is raised before a key-3 request and lowered again when that
     * request fails or returns no rows, so it names the last page that produced rows.
     */
    private int pageNum = 1;

    public SelectStoreInformationActivity() {
        super(R.layout.activity_select_store_information);
    }

    @Override
    protected void init() {
        et_search = (EditText) findViewById(R.id.et_search);
        listView = (XListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(0xffE5E5E5));
        listView.setDividerHeight(1);
        lists = new ArrayList<>();
        // This header is what setNoDataVisibility toggles in httpOperation when the list is empty.
        listView.addHeaderView(R.layout.listview_nodata, "没有结果", -1);
        adapter = new SelectAdapter(mContext, lists);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText(getIntent().getExtras().getString("title"));
        httpUrl = getIntent().getExtras().getString("httpUrl");
        setSearchEditTextImage();
        postHttp(httpUrl, 1, true);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reposts as key 1, which resets to the first page and searches with
                // the current text as keys.
                postHttp(httpUrl, 1, true);
            }
        });

        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name", lists.get(position).name);
                intent.putExtra("code", lists.get(position).code);
                intent.putExtra("codeBelong", lists.get(position).codeBelong);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                postHttp(httpUrl, 2, false);
            }

            @Override
            public void onLoadMore() {
                // Incremented before posting so that addHttpParams sends the next page.
                pageNum++;
                postHttp(httpUrl, 3, false);
            }
        });
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        // Only load-more sends pageNum, while keys 1 and 2 ask for page 1. Starting from 1, the
        // first load-more sends "2" and the second sends "3".
        httpUtil.add("page", key == 3 ? Integer.toString(pageNum): "1");
        httpUtil.add("keys", getViewText(et_search));
    }

    /**
     * 设置搜索框图标
     */
    private void setSearchEditTextImage() {
        int searchImageSize = DensityUtils.dp2px(mContext, 8.0F);
        viewDrawableLeft(et_search, R.drawable.iconfont_sousuo, searchImageSize, searchImageSize);
        // The gap between icon and text is 1.5 times the icon size, so an 8dp icon gets 12dp of
        // spacing.
        et_search.setCompoundDrawablePadding((int) (searchImageSize * 1.5));
    }

    /**
     * 结束刷新
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        // Refresh and load-more indicators are stopped before the result is checked, so they end
        // on both success and failure.
        stopRefresh();
        if (json.getInt("result") == 200) {
            // Fresh loads clear the rows and reset the page to 1; load-more keeps the existing
            // rows and appends to them.
            if (key != 3) {
                lists.clear();
                pageNum = 1;
            }
            JSONArray array = json.getJSONArray("data");
            int length = array.length();
            // An empty load-more page rolls pageNum back, so the next load-more asks for the same
            // page again.
            if (length <= 0 && key == 3) {
                pageNum--;
            }
            praseJson(array, length);
            adapter.onDateChange(lists);
            // Load-more becomes available only after a successful response.
            listView.setPullLoadEnable(true);
            // Shows the no-data header when parsing left the list empty.
            listView.setNoDataVisibility(!(lists.size() > 0));
        }else {
            if (key == 3) {
                pageNum--;
            }
            MyUtil.showToast(mContext, json.getString("msg"), 0);
        }
    }

    /**
     * Subclasses append one SelectBean per array element to lists; length is the array's size,
     * passed in by httpOperation.
     */
    abstract void praseJson(JSONArray array, int length) throws JSONException;

    @Override
    protected void httpErrOperation(int key, int posTag) {
        // A failed load-more undoes the increment so the same page is retried.
        if (key == 3) {
            pageNum--;
        }
        stopRefresh();
    }
}

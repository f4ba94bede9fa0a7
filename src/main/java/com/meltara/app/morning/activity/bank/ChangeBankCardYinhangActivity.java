/*
 * Lists banks page by page for choosing an account bank and returns the tapped bank's name and id
 * to the caller. The page field is shared by every path. The first load, a search edit and pull
 * refresh start again at page 1, and load more increments it. Operation replaces the list on page
 * 1 and appends to it on later pages. A failed or empty load-more response rolls page back, so the
 * next attempt asks for the same page, and while appending the scroll position is saved before the
 * change and restored after it.
 */
package com.meltara.app.morning.activity.bank;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.BankListAdapter;
import com.meltara.app.morning.bean.BankListData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户银行
 */
public class ChangeBankCardYinhangActivity extends BaseActivity implements HttpInterface.HttpUtilListener {
    private EditText et_search;
    private BankListAdapter adapter;
    private XListView listView;
    private ArrayList<BankListData> list = new ArrayList<>();
    /**
     * 1-based page number sent as pages; Operation and ErrOperation roll it back in the cases
     * noted there.
     */
    private int page = 1;
    /**
     * Caller's current bank name; a bank with the same name is flagged with before.
     */
    private String name = "-1";

    public ChangeBankCardYinhangActivity() {
        super(R.layout.activity_change_bank_card_list);
    }


    @Override
    protected void init() {
        name = getIntent().getStringExtra("name");
        et_search = (EditText) findViewById(R.id.et_search);
        listView = (XListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(0xffe5e5e5));
        listView.setDividerHeight(1);
        adapter = new BankListAdapter(mContext, list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("请选择开户银行");
        setSearchEditTextImage();
        // The first argument goes to send as its flag: true for the first load and for searches,
        // false for pull refresh and load more.
        sendHttp(true, "");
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
                // A new keyword starts from the first page, so Operation replaces the list instead
                // of appending to it.
                page = 1;
                sendHttp(true, getViewText(et_search));
            }
        });

        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name", list.get(position).name);
                intent.putExtra("id", list.get(position).id);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                sendHttp(false, getViewText(et_search));
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; ErrOperation or an empty response undoes it.
                page++;
                sendHttp(false, getViewText(et_search));
            }
        });
    }

    private void setSearchEditTextImage() {
        int drawableImageSize = DensityUtils.dp2px(mContext, 8);
        viewDrawableLeft(et_search, R.drawable.iconfont_sousuo, drawableImageSize, drawableImageSize);
        et_search.setCompoundDrawablePadding((int) (drawableImageSize * 1.5));
    }

    private void sendHttp(boolean show, String keys) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_BANK_GETBANKLIST, TAG);
        // keyWord is always sent, even when empty.
        httpUtil.add("pages", "" + page);
        httpUtil.add("keyWord", keys);
        httpUtil.send(this, show);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void Operation(JSONObject json, int key, int posTag) throws JSONException {
        // The row index and pixel offset of the first visible child are taken before the list
        // changes, so an appended page can be shown from the same spot.
        int beforePosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // Only page 1 replaces the list; later pages append.
        if (page == 1) {
            list.clear();
        }
        int length = 0;
        if (json.getInt("result") == 200) {
            JSONArray jsonArray = json.getJSONArray("data");
            length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BankListData listData = new BankListData(jsonObject.getString("bankNo"), jsonObject.getString("bankName"));
                if (listData.name.equals(name)) {
                    listData.before = true;
                }
                list.add(listData);
            }

            adapter.notifyDataSetChanged();
        } else {
            MyUtil.showToast(mContext, json.getString("msg"), 1);
        }

        adapter.notifyDataSetChanged();
        // Load more is turned back on after every response, even an empty one.
        listView.setPullLoadEnable(true);
        // Example: at page 3, an empty response sets page back to 2, so the next load more asks
        // for page 3 again. In every page-above-1 case the view returns to beforePosition and top.
        if (page > 1) {
            // 加载更多无数据时回退页码，并保持原滚动位置
            if (length == 0) {
                page--;
            }
            listView.setSelectionFromTop(beforePosition, top);
        }
        // Ends both the refresh and the load-more indicators, whichever one started this request.
        stopRefresh();

    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {
        stopRefresh();
        // Undoes the increment from onLoadMore; page 1 stays as it is.
        if (page > 1) {
            page--;
        }
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

}

/*
 * Shows a paged, searchable list of branches for the city id and bank id passed in, and returns
 * the tapped row's name and id as the activity result. Typing in the search box, pull-to-refresh
 * and load-more all go through sendHttp, and the shared page counter decides which page is
 * requested. Operation gets each response, fills the list and restores the scroll position on
 * appended pages. Operation and ErrOperation both move page back one step when a later page brings
 * nothing or fails.
 */
package com.meltara.app.morning.activity.bank;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

public class ChangeBankCardZhihangActivity extends BaseActivity implements HttpInterface.HttpUtilListener {
    private EditText et_search;
    private XListView listView;

    private String cityId;
    private String bankId;
    /**
     * The "-1" default is replaced in init by the caller's "name" extra, which Operation uses to
     * flag the row chosen before.
     */
    private String name = "-1";
    /**
     * Rows shown by the adapter, and the list that item clicks index by position to build the
     * result.
     */
    private ArrayList<BankListData> list = new ArrayList<BankListData>();
    private BankListAdapter adapter;
    /**
     * One-based page number sent with every request; load-more raises it, and Operation or
     * ErrOperation lower it again when that page yields nothing.
     */
    private int page = 1;

    public ChangeBankCardZhihangActivity() {
        super(R.layout.activity_change_bank_card_list);
    }

    @Override
    protected void init() {
        // Missing extras leave these null, and they are then sent as request parameters as they
        // are.
        cityId = getIntent().getStringExtra("cityId");
        bankId = getIntent().getStringExtra("bankId");
        name = getIntent().getStringExtra("name");

        et_search = (EditText) findViewById(R.id.et_search);
        listView = (XListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(0xffE5E5E5));
        listView.setDividerHeight(1);
        adapter = new BankListAdapter(mContext, list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("请选择开户支行");
        setSearchEditTextImage();
        // The first load uses an empty keyword and shows the progress dialog.
        sendHttp(true, "");
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new keyword restarts at page 1, so Operation clears the old rows instead of
                // appending.
                page = 1;
                sendHttp(true, s.toString().trim());
            }
        });

        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name", list.get(position).name);
                intent.putExtra("id", list.get(position).id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Refresh keeps the current search text but skips the dialog, since the list shows
                // its own refresh header.
                sendHttp(false, getViewText(et_search));
            }

            @Override
            public void onLoadMore() {
                // For example, page goes 2 to 3; if page 3 comes back empty, Operation steps it
                // back to 2, so the next load-more asks for 3 again.
                page++;
                sendHttp(false, getViewText(et_search));
            }
        });
    }


    private void setSearchEditTextImage() {
        int size = DensityUtils.dp2px(mContext, 8);
        viewDrawableLeft(et_search, R.drawable.iconfont_sousuo, size, size);
        et_search.setCompoundDrawablePadding((int) (size * 1.5));
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }


    /**
     * Builds a fresh request on each call, with the current page and keyword; the reply comes back
     * to this activity's Operation or ErrOperation.
     */
    private void sendHttp(boolean isShowDialog, String string) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_GET_BRANCH_BANKLIST, TAG);
        httpUtil.add("page", page + "");
        httpUtil.add("cityId", cityId);
        httpUtil.add("bankId", bankId);
        httpUtil.add("keys", string);
        httpUtil.send(this, isShowDialog);
    }

    @Override
    public void Operation(JSONObject result, int key, int posTag) throws JSONException {
        // Saves the first visible row and its pixel offset before the list changes, so an appended
        // page does not jump the view back to the top.
        int oldPst = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // Page 1 replaces the rows and later pages append, so stale results never mix with a new
        // search.
        if (page == 1)
            list.clear();
        int length = 0;
        if (result.getInt("result") == 200) {
            JSONArray jsonArray = result.getJSONArray("data");
            length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                BankListData data = new BankListData(o.getString("bankId"), o.getString("bankName"));
                // Flags the row whose bank name matches the name passed in, so the adapter can
                // mark the current choice.
                if (data.name.equals(name))
                    data.before = true;
                list.add(data);
            }

            adapter.notifyDataSetChanged();
        } else {
            // On a non-200 result only the server message is shown; on page 1 the list has already
            // been cleared and stays empty.
            MyUtil.showToast(mContext, result.getString("msg"), 1);
        }
        adapter.notifyDataSetChanged();
        // Load-more is turned on after every response, even an empty one.
        listView.setPullLoadEnable(true);
        // Only appended pages restore the saved scroll position; page 1 starts from the top.
        if (page > 1) {
            if (length == 0) {
                page--;
            }
            listView.setSelectionFromTop(oldPst, top);
        }
        stopRefresh();
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {
        // Ends both spinners, then undoes a load-more increment so the failed page is asked for
        // again next time.
        stopRefresh();
        if (page > 1)
            page--;
    }
}

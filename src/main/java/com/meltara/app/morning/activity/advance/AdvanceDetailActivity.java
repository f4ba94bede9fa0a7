/*
 * Shows one withdrawal's details: it posts the trade number taken from the launching intent, turns
 * the reply into name/value rows in a ListView, and puts a status label in a footer. The list,
 * footer and request are all set up in init, so the other lifecycle hooks are empty. The footer
 * stays hidden unless the reply's status maps to a label.
 */
package com.meltara.app.morning.activity.advance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.bean.Advance;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceDetailActivity extends BaseActivity {

    private String tradeNo;
    private ListView lisview;
    private List<Advance> lists;
    private AdvanceDetailAdapter adapter;
    private View view;
    private TextView statusTv;

    public AdvanceDetailActivity() {
        // No layout resource; the ListView built in init is added through addViewInBase instead.
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("提现详情");
        lisview = new ListView(this);
        lisview.setBackgroundColor(Color.WHITE);
        addViewInBase(lisview);
        view = LayoutInflater.from(mContext).inflate(R.layout.advance_detail_lv_footer, null);
        statusTv = (TextView) view.findViewById(R.id.advance_status);
        lisview.addFooterView(view);
        lisview.setDividerHeight(0);
        // A transparent selector removes the pressed highlight on rows.
        lisview.setSelector(new ColorDrawable(0));
        lists = new ArrayList<>();
        adapter = new AdvanceDetailAdapter(mContext, lists);
        lisview.setAdapter(adapter);
        postHttp(Config.URL_LIFECIRCLE_CASHDETAIL, 0, true);
        // The footer is hidden here and only httpOperation makes it visible again.
        view.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        
    }

    @Override
    protected void addHttpParams(HttpUtil http, int tag) {
        // With type 10 the number comes from the targetId extra; otherwise from tradeNo.
        if (getIntent().getIntExtra("type", 0) == 10) {
            tradeNo = getIntent().getExtras().getString("targetId");
        } else {
            tradeNo = getIntent().getExtras().getString("tradeNo");
        }
        http.add("tradeNo", tradeNo);
    }

    @Override
    protected void httpOperation(JSONObject json, int tag, int poiTag) throws JSONException {
        if(json.getInt("result")==200){
            JSONObject mJSONObject = json.getJSONObject("data");
            lists.add(new Advance("交易号",mJSONObject.getString("withdrawNo")));
            lists.add(new Advance("提现金额",mJSONObject.getString("withdrawMoney")));
            // isNull is checked first so a missing type skips the fee row instead of making getInt
            // throw; the fee row appears only for type 2.
            if (!mJSONObject.isNull("type") && mJSONObject.getInt("type")==2)
                lists.add(new Advance("服务费",mJSONObject.getString("fee")));
            lists.add(new Advance("提现转入账户",mJSONObject.getString("account")));
            lists.add(new Advance("提现时间",mJSONObject.getString("time")));
            int status = mJSONObject.getInt("status");
            // Status 0 to 3 each map to a label; any other value gives empty text, so the footer
            // stays hidden.
            statusTv.setText(status == 0 ? "提现审核中" : status == 1 ? "提现成功" :status == 2 ? "提现失败": status == 3 ? "提现退款" : "");
            if (!isTvEmpty(statusTv, null)) view.setVisibility(View.VISIBLE);
            // Rows are appended to the list the adapter was built with, then the adapter is
            // refreshed.
            adapter.onDateChange(lists);
        }else{
            MyUtil.showToast(mContext, json.getString("msg"), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void setEvent() {
        
    }

    @Override
    protected void setListener() {
        
    }
    
    /**
     * Binds each row's name and value and hides the divider on the last row: with five rows
     * position 4 has none, with four rows (no fee) position 3.
     */
    class AdvanceDetailAdapter extends CommonAdapter<Advance> {
        
        public AdvanceDetailAdapter(Context context, List<Advance> mDatas) {
            super(context, mDatas, R.layout.advance_detail_lv_item);
        }

        @Override
        public void convert(ViewHolder holder, Advance o) {
            holder.setText(R.id.advance_detail_name, o.name);
            holder.setText(R.id.advance_detail_value, o.value);
            holder.getView(R.id.advance_detail_line).setVisibility(holder.getPosition() == mLists.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}

/*
 * Shows members in two tabs, indexes 0 and 1. Each tab has its own list view, adapter, data list
 * and page counter, all held in parallel arrays and lists. The HorizontalView header shows totals
 * from the key-100 request and also serves as the tab switch. Request keys are 1 for a first load,
 * 2 for a refresh, 3 for load-more and 100 for totals. addHttpParams tags each list request with
 * the current tab, and the handlers use that posTag to pick which tab's list view, data and
 * counter to update.
 */
package com.meltara.app.morning.activity.member;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.MemberALLAdapter;
import com.meltara.app.morning.adapter.TotalMoneyAdapter;
import com.meltara.app.morning.bean.AllMemberBean;
import com.meltara.app.morning.bean.TotalMoney;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.HorizontalView;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAllActivity extends BaseActivity {
    private HorizontalView horizontalView;
    private TotalMoneyAdapter totalAdapter;

    private RelativeLayout containView;
    /**
     * One page counter per tab, indexed the same way as listViews, adapters and lists.
     */
    private int[] pageNum=new int[]{1,1};
    private List<List<AllMemberBean.DataBean>> lists;
    private XListView[] listViews=new XListView[2];
    private MemberALLAdapter[] adapters=new MemberALLAdapter[2];
    /**
     * The tab that is visible now; addHttpParams reads it for both the type parameter and the
     * posTag.
     */
    private int position=0;
    public MemberAllActivity() {
        super(R.layout.activity_member_all_list);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("所有会员");
        mTitleBar.setRightImage(R.drawable.icon_search_grey,20,20);

        lists=new ArrayList<>();
    }
    private void addView(View view){
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // Each list is placed under the header, filling the container; both lists share this space
        // and visibility decides which one shows.
        params.addRule(RelativeLayout.BELOW,horizontalView.getId() );
        containView.addView(view, params);
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        gotoActivity(AllMemberSearchActivity.class,null);
    }

    @Override
    protected void initView() {
        horizontalView=(HorizontalView)findViewById(R.id.member_all_list_top);
        containView=(RelativeLayout)getView(R.id.member_all_contain);
    }

    @Override
    protected void setEvent() {
        for(int i=0;i<2;i++){
            // A final copy of the loop index for the listeners below; it hides the field of the
            // same name inside this loop.
            final int position=i;
            XListView listView=new XListView(this);
            final List<AllMemberBean.DataBean> list=new ArrayList<>();
            final MemberALLAdapter adapter=new MemberALLAdapter(mContext,list);
            listView.setDividerHeight(0);
            listView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    postHttp(Config.URL_MEMBER_MEMBERLIST,2, false);
                    // A refresh also reloads the totals, so the header counts stay in step with
                    // the list.
                    postHttp(Config.URL_MEMBER_GETTOTALNUM,100,false, Config.URL_MEMBER_RECHARGETOTAL);
                }

                @Override
                public void onLoadMore() {
                    // Raises this tab's counter before posting; the handlers lower it again if the
                    // page is empty or the request fails.
                    pageNum[position]++;
                    postHttp(Config.URL_MEMBER_MEMBERLIST,3,false);
                }
            });
            listView.addHeaderView(R.layout.listview_nodata, "您还没有会员~", -1);
            adapters[i]=adapter;
            listView.setAdapter(adapter);
            listViews[i]=listView;
            lists.add(list);
            addView(listView);
            listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle=new Bundle();
                    // Reads from this tab's own captured list, so a tap is resolved against the
                    // data shown in that tab.
                    bundle.putString("memberNo",list.get(position).getMemberCardNo());
                    bundle.putString("memberName",list.get(position).getMemberName());
                    bundle.putString("memberHead",list.get(position).getHeadUrl());
                    bundle.putString("memberBalance",list.get(position).getTotalAmount()+"");
                    gotoActivity(MemberPersonRechargeActivity.class,bundle);
                }
            });
        }
        // Tab 0 starts visible and tab 1 hidden, matching the initial position of 0.
        listViews[1].setVisibility(View.GONE);

        // The totals and the first page of tab 0 are requested at startup.
        postHttp(Config.URL_MEMBER_GETTOTALNUM,100,false,Config.URL_MEMBER_RECHARGETOTAL);
        postHttp(Config.URL_MEMBER_MEMBERLIST,1,true);
    }

    @Override
    protected void setListener() {
        horizontalView.setListener(new HorizontalView.IHorizontalViewListener() {
            @Override
            public void onClick(int position, View v) {
                // Tapping the tab that is already active does nothing.
                if(totalAdapter.mPosition==position){
                    return;
                }
                MemberAllActivity.this.position=position;
                totalAdapter.mPosition=position;
                listViews[position].setVisibility(View.VISIBLE);
                // (position+1)%2 is the other tab: 0 hides 1, and 1 hides 0.
                listViews[(position+1)%2].setVisibility(View.GONE);
                horizontalView.onChange();
                int size=lists.get(position).size();
                // A tab is loaded only when it is first shown empty; after that, switching back
                // keeps its data and page.
                if(size==0){
                    postHttp(Config.URL_MEMBER_MEMBERLIST,1,true);
                }
            }
        });
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        // The totals request sends no page or type; it is only marked for caching.
        if(key!=100) {
            // Load-more sends the tab's counter; every other list request asks for page 1. type is
            // the tab index, 0 or 1.
            httpUtil.add("page", key == 3 ? Integer.toString(pageNum[position]) : "1");
            httpUtil.add("type",Integer.toString(position));
        }else{
            httpUtil.setShouldCache();
        }
        httpUtil.setPosTag(position);
    }

    @Override
    protected void httpErrOperation(int key, int posTag) {
        if(key==3){
            pageNum[posTag]--;
        }
        listViews[posTag].stopLoadMore();
        listViews[posTag].stopRefresh();
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        // A totals reply has no list to stop, so footers are reset only for list requests.
        if(key!=100) {
            listViews[posTag].stopLoadMore();
            listViews[posTag].stopRefresh();
        }
        if (json.getInt("result") == 200) {
            if(key==100){
                List<TotalMoney> totalLists=new ArrayList<>();
                totalLists.add(new TotalMoney(json.getString("memberTotal"),"会员总数",R.drawable.icon_member_not_activate));
                totalLists.add(new TotalMoney(json.getString("memberTotolByActivate"),"激活会员",R.drawable.icon_member_activate));
                // The adapter is replaced on each totals reply, which is why the tab highlight has
                // to be set again below.
                totalAdapter=new TotalMoneyAdapter(mContext, totalLists);
                // The header is rebuilt on every totals response; this keeps the highlight on the
                // tab that is active now.
                totalAdapter.mPosition=position;
                horizontalView.setAdapter(totalAdapter);
            }else{
                // A first load or refresh replaces the tab's data and resets its counter to 1.
                if (key != 3) {
                    lists.get(posTag).clear();
                    pageNum[posTag] = 1;
                }
                Gson gson = new Gson();
                AllMemberBean memberRecharge = gson.fromJson(json.toString(), AllMemberBean.class);
                int length = memberRecharge.getData().size();
                // Example: tab 1 counter goes from 3 to 4 in onLoadMore, page 4 is empty, and the
                // counter returns to 3.
                if (length <= 0 && key == 3) {
                    pageNum[posTag]--;
                } else {
                    lists.get(posTag).addAll(memberRecharge.getData());
                }
                adapters[posTag].onDateChange(lists.get(posTag));
                listViews[posTag].setPullLoadEnable(true);
                // The empty-state header shows only when this tab has no rows.
                listViews[posTag].setNoDataVisibility(lists.get(posTag).size() > 0 ? false : true);
            }
        } else {
            // A failed result undoes the counter raise only for load-more; totals and other
            // requests never raised it.
            if (key == 3) {
                pageNum[posTag]--;
            }
            MyUtil.showToast(mContext, json.getString("msg"), 0);
        }
    }
}

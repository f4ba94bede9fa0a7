/*
 * Lists the user's member activities in a paged pull-to-refresh list and opens a detail screen
 * chosen by activity type. Request keys mark the kind of request: 1 for the first load, 2 for
 * pull-to-refresh and 3 for load-more. onLoadMore raises pageNum before posting. The handlers
 * lower it again when the page comes back empty, the result is not 200 or the request fails, so
 * pageNum always names the last page actually added.
 */
package com.meltara.app.morning.activity.member;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.MemberActivityListAdapter;
import com.meltara.app.morning.bean.MemberActivityBean;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivityList extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	private List<MemberActivityBean.DataEntity> lists;
	private MemberActivityListAdapter adapter;

	private int pageNum=1;

	public MemberActivityList() {
		// No layout resource is given; the list view is built in init and added with
		// addViewInBase.
		super(null);
	}

	@Override
	protected void init() {
		mRelativeLayout.setBackgroundColor(Color.WHITE);
		mTitleBar.setTitleText("我的活动");
		mTitleBar.setRightText("添加");
		
		listView = new XListView(mContext);
		listView.setDividerHeight(0);
		listView.setXListViewListener(this);
		addViewInBase(listView);
		
		
		lists = new ArrayList<>();
		// The header is the empty-state row that setNoDataVisibility shows or hides after each
		// response.
		listView.addHeaderView(R.layout.listview_nodata, "您还没有会员活动~", -1);

		adapter=new MemberActivityListAdapter(mContext,lists);
		listView.setAdapter(adapter);

		postHttp(Config.URL_GET_ACTIVITYLIST,1,true);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setEvent() {

	}
	@Override
	protected void setListener() {
		listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle=new Bundle();
				bundle.putString("activityId",Integer.toString(lists.get(position).getActivityId()));
				// Types 1 to 4 each open their own detail screen with the same activityId bundle;
				// any other type opens nothing.
				switch (lists.get(position).getActivityType()){
					case 1:
						gotoActivity(MemberRechargeBackDetailActivity.class, bundle);
						break;
					case 2:
						gotoActivity(MemberConsumeBackDetailActivity.class, bundle);
						break;
					case 3:
						gotoActivity(MemberActivateSendDetailActivity.class, bundle);
						break;
					case 4:
						gotoActivity(MemberReferrerDetailActivity.class, bundle);
						break;
				}
			}
		});
	}
	@Override
	protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
		listView.stopLoadMore();
		listView.stopRefresh();
		
		if(json.getInt("result")== 200){
			// A first load or refresh replaces the list and starts paging again from page 1.
			if(key!=3){
				lists.clear();
				pageNum=1;
			}
			
			Gson gson=new Gson();
			MemberActivityBean memberRecharge = gson.fromJson(json.toString(), MemberActivityBean.class);
			int length=memberRecharge.getData().size();
			
			// Example: pageNum goes from 2 to 3 in onLoadMore, page 3 comes back empty, and
			// pageNum drops back to 2, so the next load-more asks for page 3 again.
			if(length<=0&&key==3){
				pageNum--;
			}else{
				lists.addAll(memberRecharge.getData());
			}

			adapter.onDateChange(lists);
			listView.setPullLoadEnable(true);
			listView.setNoDataVisibility(lists.size()>0?false:true);
		}else {
			if(key==3){
				pageNum--;
			}
			// Error results lower pageNum only for load-more, since other keys never raised it.
			MyUtil.showToast(mContext, json.getString("msg"), 0);
		}
	}

	@Override
	protected void httpErrOperation(int key, int posTag) {
		if(key==3){
			pageNum--;
		}
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		// Only load-more sends the counter; first loads and refreshes always ask for page 1.
		httpUtil.add("pages",key==3?Integer.toString(pageNum):"1");
	}

	@Override
	public void onRefresh() {
		postHttp(Config.URL_GET_ACTIVITYLIST,2,false);
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		postHttp(Config.URL_GET_ACTIVITYLIST,3,false);
	}
	
	@Override
	public void rightClick(View v) {
		super.rightClick(v);
		gotoActivity(AddMemberActivity.class, null);
	}
}

/*
 * Shows past notices in a paged list with pull-to-refresh and load-more. The page field is the
 * only paging state: refresh resets it to 1, load-more increments it before the request, and the
 * response and error handlers decrement it again when a later page fails or comes back empty. Each
 * result entry is turned into a NoticeData with its content, time and store names.
 */
package com.meltara.app.morning.activity.life;

import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.NoticeAdapter;
import com.meltara.app.morning.bean.NoticeData;
import com.meltara.app.morning.bean.NoticeJsonData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements HttpInterface.HttpUtilListener{
	public NoticeActivity() {
		super(R.layout.activity_notice);
	}
	private XListView listView;
	private ArrayList<NoticeData> list;
	private NoticeAdapter adapter;
	private int page=1;

	@Override
	protected void init() {
		listView=(XListView) findViewById(R.id.listView);
        list = new ArrayList<NoticeData>();
        adapter = new NoticeAdapter(mContext, list);
        listView.setAdapter(adapter);
        // Adds a header row that shows the no-notices message when the list is empty.
        listView.addHeaderView(R.layout.listview_nodata, "您还没有历史公告~", -1) ;
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("历史公告");		
	}

	@Override
	protected void setEvent() {
		// The first load passes true to send; refresh and load-more pass false.
		sendHttp(true);
	}

	@Override
	protected void setListener() {
    	listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page=1;
				sendHttp(false);
			}
			@Override
			public void onLoadMore() {
				// Incremented before sending; the handlers below undo this when the page fails or
				// returns no entries.
				page++;
				sendHttp(false);
			}
		});
	}

	private void sendHttp(boolean isLoading){
		HttpUtil hu = new HttpUtil(mContext, Config.URL_NOTICE_LIST, TAG);
		hu.add("page", page+"");
        hu.send(this, isLoading);
	}
	
	@Override
	public void rightClick(View v) {
		
	}

	@Override
	public void Operation(JSONObject jb, int requestCode, int position) throws JSONException {
		// The whole response is parsed with Gson into NoticeJsonData instead of being read field
		// by field.
		NoticeJsonData json=new Gson().fromJson(jb.toString(), NoticeJsonData.class);
		if(json.getResult()==200){
				// Page 1 replaces the list; later pages are appended to it.
				if(page==1){
					list.clear();
				}
				for(NoticeJsonData.DataEntity data:json.getData()){
					NoticeData bean=new NoticeData();
					bean.name=data.getContent();
					bean.time=data.getCreateTime();
					// A null store list counts as zero stores, so that notice keeps an empty shops
					// list.
					int len = data.getStores()==null?0:data.getStores().size(); 
					for (int i = 0; i < len; i++) {
						NoticeJsonData.DataEntity.StoresEntity s = data.getStores().get(i);
						bean.shops.add(s.getName());
					}
					list.add(bean);
				}
				adapter.onDateChange(list);
				listView.setPullLoadEnable(true);
				// The no-data header shows only when the list has no entries.
				listView.setNoDataVisibility(list.size()<=0);
				if (page > 1) { 
					// An empty later page sets page back, so the next load-more asks for the same
					// page again. For example, if page 2 returns no entries, page goes back to 1
					// and the next load-more requests 2 again.
					if (json.getData().size() == 0) {
						page--;
					}
					listView.setShieldScroll(false);
				}
				stopRefresh();
		}
		else{
			MyUtil.showToast(mContext, json.getMsg(), 1);
			stopRefresh();
			// On a failed result, a later page is undone; page 1 stays at 1.
			if (page > 1) {
				page--;
			}
		}
	}
	
	private void stopRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
        L.i("stoprefresh");
        
	}
	
	@Override
	public void ErrOperation(VolleyError error, int requestCode, int position) {
		stopRefresh();
		// Network errors undo the load-more increment in the same way, and both loading indicators
		// are stopped first.
		if (page > 1) {
			page--;
		}
	}

}

/*
 * Loads the withdrawal message list from the server one page at a time and shows it in an
 * XListView. The Activity and the response listener share the page counter and the list that backs
 * the adapter. Pull-to-refresh resets the page to 1, load-more moves it on, and a failed or empty
 * page moves it back. Tapping a row opens AdvanceDetailActivity with that row's tradeNo. init must
 * run before the other hooks, because they use the list view and the adapter it creates.
 */
package com.meltara.app.morning.activity.messege;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.advance.AdvanceDetailActivity;
import com.meltara.app.morning.adapter.TiXianAdapter;
import com.meltara.app.morning.bean.TiXianData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现消息
 */
public class MessegeTixianActivity extends BaseActivity {
	
	private XListView listView;
	
	/**
	 * The adapter holds this same list object, so it is only ever cleared or appended to and never
	 * replaced.
	 */
	private List<TiXianData> lifeCirclelist = new ArrayList<TiXianData>();

	private TiXianAdapter lifeCircleAdapter = null;
	
	/**
	 * Page 1 makes the response replace the list; any higher page makes it append.
	 */
	private int page = 1;
	
	private View viewNoMessege;
	
	public MessegeTixianActivity(){
		super(R.layout.activity_messege_life_circle);
	}

	@Override
	protected void init() {
		
		listView = (XListView)findViewById(R.id.listview);
		lifeCircleAdapter =  new TiXianAdapter(mContext,lifeCirclelist);
		listView.setAdapter(lifeCircleAdapter);
		
		// The adapter's notifyDataSetChanged is given this view as the placeholder for an empty
		// list.
		viewNoMessege = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_no_messege_just_text,null);
		((TextView)viewNoMessege.findViewById(R.id.tv_noMessege)).setText("暂无提现消息");
	}

	@Override
	protected void initView() {
		
		mTitleBar.setTitleText("提现消息");
		
		// The first load is the only request that passes true; refresh and load-more pass false.
		sendHttp(true);
	}

	@Override
	protected void setEvent() {
		
	}

	@Override
	protected void setListener() {
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				sendHttp(false);
			}
			
			@Override
			public void onLoadMore() {
				// The page is raised before the request is sent. The handlers lower it again if
				// the request fails or returns nothing, so the next load-more asks for the same
				// page.
				page ++;
				sendHttp(false);
			}
		});
		
		listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// position is used directly as the index into lifeCirclelist.
				bundle.putString("tradeNo", (lifeCirclelist.get(position).tradeNo));
				gotoActivity(AdvanceDetailActivity.class, bundle);
			}
		});
		
	}
	
	/**
	 * Handles each page response. On result 200 it keeps the scroll position, replaces the list on
	 * page 1 and appends on later pages, then restores the position. Any other result shows the
	 * server's msg, stops the indicators and rolls back a load-more page.
	 */
	private HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {

		@Override
		public void Operation(JSONObject json, int key, int posTag) throws JSONException {
			if(json.getInt("result") == 200){
				//保存当前位置
				int i = listView.getFirstVisiblePosition();
				int top = 0;
				View v = listView.getChildAt(0);
				// This is the pixel offset of the first visible row, or 0 when no row is laid out.
				top = (v == null) ? 0 : v.getTop();
				
				if(page == 1) lifeCirclelist.clear();
				
				JSONArray array = json.getJSONArray("data");
				int length = array.length();
				for (int j = 0; j < length; j++) {
					
					JSONObject jsonObject = array.getJSONObject(j);
					TiXianData tiXianData = new TiXianData();
					tiXianData.time = jsonObject.getString("time");
					tiXianData.money = jsonObject.getString("money");
					tiXianData.tradeNo = jsonObject.getString("tradeNo");
					tiXianData.title = jsonObject.getString("title");
					// Only status is read as an int. A missing key throws JSONException out of
					// Operation.
					tiXianData.status = jsonObject.getInt("status");
					
					lifeCirclelist.add(tiXianData);
					
				}
				lifeCircleAdapter.notifyDataSetChanged(listView, viewNoMessege);
				
				listView.setPullLoadEnable(true);
				
				//还原当前位置
				if(page > 1){
					// Example: page is 3 and the server returns an empty array, so page drops back
					// to 2 and the next load-more asks for page 3 again.
					if(length == 0) page --;//如果没有返回数据，就减少一页
					listView.setSelectionFromTop(i, top);
				}
				
				stopRefresh();
			}else{
				stopRefresh();
				if(page > 1) page --;
				MyUtil.showToast(mContext, json.getString("msg"), 1);
			}
		}
		
		@Override
		public void ErrOperation(VolleyError error, int key, int posTag) {
			stopRefresh();
			// The adapter is refreshed even on error, so the placeholder can still be shown for an
			// empty list.
			lifeCircleAdapter.notifyDataSetChanged(listView, viewNoMessege);
			if(page > 1) page --;
		}
	};
	
	private void sendHttp(boolean loading){
		// Each request builds a new HttpUtil, tagged with this screen's TAG.
		HttpUtil mhHttpUtil = new HttpUtil(this,Config.URL_GET_LIFE_CIRCLE_CASH_PUSH,TAG);
		mhHttpUtil.add("page", page + "");
		mhHttpUtil.send(listener,loading);
	}
	
	private void stopRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
}

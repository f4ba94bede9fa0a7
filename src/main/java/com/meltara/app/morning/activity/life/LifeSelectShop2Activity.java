/*
 * Single-choice store picker that requests the type "3" stores from URL_GET_LIFE_CIRCLE_STORES
 * with caching and groups them by city. Each city is a row holding its own nested list of stores.
 * The store whose id equals the incoming "selected" extra is shown with a check. Tapping a store
 * clears every check, records its id and name, and sets them as the activity result through
 * setData before closing with a slide-out animation. The back key closes with the same animation
 * and sets no result itself.
 */
package com.meltara.app.morning.activity.life;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择门店界面
 */
public class LifeSelectShop2Activity extends BaseActivity implements HttpInterface.HttpUtilListener{

	public static final String SHOP_SELECTED = "shopSelected";
	private ListView listView;
	/**
	 * City groups bound by adapter, rebuilt on each 200 reply.
	 */
	private List<SelectedShopData> List = new ArrayList<LifeSelectShop2Activity.SelectedShopData>();
	private SelectShopAdapter adapter;
	
	//获取选中的门店
	private int selected = -1;
	private String shopName = "";
	
	public LifeSelectShop2Activity(){
		super(R.layout.activity_select_shop_data_compass_life);
	}
	@Override
	protected void init() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		// 获取选中的门店
		selected = getIntent().getIntExtra("selected", -1);
		// selected stays -1, meaning nothing chosen, when its extra is missing; getStringExtra
		// gives null for a missing "shopName" until a store is tapped.
		shopName = getIntent().getStringExtra("shopName");
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("选择店铺");
		adapter = new SelectShopAdapter(this, List);
		listView.setAdapter(adapter);
		// This activity is the listener, so the reply arrives in Operation or ErrOperation; an
		// error leaves the list empty with no message.
		HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_GET_LIFE_CIRCLE_STORES, TAG);
		httpUtil.add("type", "3");
		httpUtil.setShouldCache();
		httpUtil.send(this);
	}
	@Override
	public void Operation(JSONObject json, int eventTag, int dataId)
			throws JSONException {
		// Any other result code leaves the list unfilled, so the empty-list toast below fires on a
		// first load.
		if (json.getInt("result") == 200) {
			List.clear();
			JSONArray array_data = json.getJSONArray("data");
			for(int i=0;i<array_data.length();i++){
				JSONObject json_data = array_data.getJSONObject(i);
				SelectedShopData selectedShopData = new SelectedShopData(json_data.getString("city"), true);
				JSONArray array_city = json_data.getJSONArray("data");
				for(int j=0;j<array_city.length();j++){
					// A store is checked only when its integer id equals selected, so with
					// selected at -1 none start checked.
					json = array_city.getJSONObject(j);
					//门店Id
					int shopId = json.getInt("id");
					//将选中的门店的id映射到data里面
					selectedShopData.list.add(new ItemData(shopId, json.getString("name"), shopId==selected ));
				}
				List.add(selectedShopData);
			}
		}
		if(List.size()==0){
			MyUtil.showToast(this, "该账号无所属门店！", 1);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void ErrOperation(VolleyError error, int eventTag, int dataId) {
	}
	@Override
	protected void setEvent() {
	}
	@Override
	protected void setListener() {
	}
	
	/**
	 * One city with its stores; Operation builds it with the flag set to true.
	 */
	class  SelectedShopData{
		public String name;
		public boolean selected;
		public ArrayList<ItemData> list = new ArrayList<ItemData>();
		public SelectedShopData(String name) {
			this.name=name;
		}
		public SelectedShopData(String name,boolean selected) {
			this.name=name;
			this.selected=selected;
		}
	}
	/**
	 * One store: server id, display name and whether it carries the check.
	 */
	class ItemData{
		public int id;
		public String name;
		public boolean selected;
		public ItemData(int id,String name,boolean selected){
			this.id = id;
			this.name = name;
			this.selected = selected;
		}
	}
	
	/**
	 * Binds each city row to its name plus a nested ListView that gets a fresh ItemAdapter over
	 * that city's stores on every bind.
	 */
	class SelectShopAdapter extends CommonAdapter<SelectedShopData>{
		
		public SelectShopAdapter(Context context, List<SelectedShopData> lists) {
			super(context, lists, R.layout.layout_select_shop_life);
		}

		@Override
		public void convert(ViewHolder vh, final  SelectedShopData data) {
			vh.setText(R.id.name, data.name);
			ListView listView = vh.getView(R.id.listView);
			ItemAdapter adapter = new ItemAdapter(mContext, data.list);
			listView.setAdapter(adapter);
			//二级关联事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Clears the checks in every city in mLists, not just this one, so at most one
					// store ends up checked.
					for (SelectedShopData data : mLists) {
						 for (ItemData item : data.list) {
							item.selected = false;
						 }
					}
					// data here is the tapped row's city, captured as final by convert.
					shopName = data.list.get(position).name;
					selected = data.list.get(position).id;
					data.list.get(position).selected =true;
					// Refreshes the outer adapter so the nested lists redraw with the new single
					// check.
					LifeSelectShop2Activity.this.adapter.notifyDataSetChanged();
					// setData runs before finish so the result is in place when the activity
					// closes.
					setData();
					finish();
					overridePendingTransition(R.anim.none_anim, R.anim.translate_right_out_400);
					
						
				}
				
			});
			
		}
		
		/**
		 * Store row: the check image is always set up, and only its visibility follows selected.
		 */
		class ItemAdapter extends  CommonAdapter<ItemData>{

			public ItemAdapter(Context context, List<ItemData> lists) {
				super(context, lists, R.layout.layout_select_shop_item);
			}

			@Override
			public void convert(ViewHolder vh, ItemData data) {
				CommonItem common = vh.getView(R.id.common);
				common.setLeftText(data.name, 17, 0xFF313131).setPaddingg(0, 15, 0, 15).setRightImage(R.drawable.green_ok, 20, 20, 0);
				common.setRightImageVisable(data.selected);
			}
		}
	}
	
	/**
	 * 设置返回的门店数据
	 */
	private void setData(){
		// With selected still -1, only a toast is shown and no result is set; otherwise the id and
		// name go back under "selected" and "shopName".
		if(selected == -1){
			MyUtil.showToast(this, "您还未选择门店！", 0);
		}else{
			 Intent intent = new Intent();
			 intent.putExtra("selected", selected);
			 intent.putExtra("shopName", shopName);
			 this.setResult(RESULT_OK, intent);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns true so the default handling does not also run, closing
		// with the same slide-out animation as a tap.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.none_anim, R.anim.translate_right_out_400);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
		
	}
}

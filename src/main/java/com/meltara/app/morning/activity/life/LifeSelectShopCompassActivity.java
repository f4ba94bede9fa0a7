/*
 * Multi-choice store picker with three check levels: each store, each city and an all-stores
 * header row. In init it takes the starting selection, a comma-separated id string, from SPUtils
 * when the "isHasRecord" extra is true, falls back to the "selected" extra, then calls sendHttp.
 * httpOperation turns the reply into city groups and checks the stores named in that string. Each
 * tap changes flags in List and then recomputes upward with checkSelected, from store to city to
 * header. Confirming joins the checked ids, passes them to MemberRechargeObserverSubject, saves
 * them under SHOP_SELECTED for the next opening and returns them as "selected"; sendHttp and
 * parseJson are hooks a subclass can replace.
 */
package com.meltara.app.morning.activity.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.member.MemberRechargeObserverSubject;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.CommonItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择多门店界面
 */
public class LifeSelectShopCompassActivity extends BaseActivity{

	public static final String SHOP_SELECTED = "shopSelected";
	private ListView listView;
	private CommonItem common_title;
	/**
	 * City groups bound by adapter, shared with subclasses that fill and read it directly.
	 */
	protected List<SelectedShopData> List = new ArrayList<SelectedShopData>();
	protected SelectShopAdapter adapter;
	//获取选中的门店
	protected String selected = null;
	/**
	 * Mirrors the header check; set by the header click and by checkSelected over the list.
	 */
	private boolean isAllSelected = false;
	
	public LifeSelectShopCompassActivity(){
		super(R.layout.activity_select_shop_data_compass_life);
	}

	@Override
	protected void httpOperation(JSONObject json, int posTag, int dataId)
			throws JSONException {
		// Splits e.g. "3,7" into ["3","7"]. Store ids are compared as strings, so id 7 matches
		// "7". With no saved or passed selection nothing starts checked.
		String[] idsString;
		if(selected!=null){
			idsString = selected.split(",");
		}else{
			idsString = new String[]{};
		}
		// Reset after every store so a match does not carry over to the next one.
		boolean selectd = false;
		if(json.getInt("result")==200){
			List.clear();
			JSONArray array_data = json.getJSONArray("data");
			for(int i=0;i<array_data.length();i++){
				JSONObject json_data = array_data.getJSONObject(i);
				SelectedShopData selectedShopData = new SelectedShopData(json_data.getString("city"), true);
				JSONArray array_city = json_data.getJSONArray("data");
				for(int j=0;j<array_city.length();j++){
					JSONObject json_shop = array_city.getJSONObject(j);
					String id = json_shop.getString("id");
					//判断是否在选择记录中
					for(String s:idsString){
						if(s.equals(id)){
							selectd=true;
						}
					}
					selectedShopData.list.add(new ItemData(json_shop.getInt("id"), json_shop.getString("name"), selectd));
					selectd = false;
				}
				// A city is checked only if all its stores are.
				checkSelected(selectedShopData);
				List.add(selectedShopData);
			}
		}else{
			// Any other result code only shows the server message and keeps the current list.
			MyUtil.showToast(this, json.getString("msg"), 1);
		}
		// Needs the adapter and header set up in initView, since both are used here.
		adapter.notifyDataSetChanged();
		checkSelected(List);
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int posTag) {
		// Requires a "type" string in the intent extras; setShouldCache lets the reply be cached.
		httpUtil.add("type", getIntent().getExtras().getString("type"));
		httpUtil.setShouldCache();
	}

	@Override
	protected void init() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(1);
		listView.setDivider(new ColorDrawable(0xFFE6E6E6));
		
		common_title = new CommonItem(mContext);
		// Added as a list header, so it scrolls with the cities.
		listView.addHeaderView(common_title);
		
		
		
		// getBoolean gives false when the key is absent, so the saved record is used only when
		// asked for.
		Boolean isHasRecord = getIntent().getExtras().getBoolean("isHasRecord");
		//获取选中的门店
		if(isHasRecord){
			// The default "" means nothing was saved; the empty check below then falls back to the
			// intent extra, which may leave selected null.
			selected = (String) SPUtils.get(mContext, LifeSelectShopCompassActivity.SHOP_SELECTED, "");
		}
		//校验选中的门店
		if(selected == null || selected.equals("")){
			selected = getIntent().getStringExtra("selected");
		}
		sendHttp();
	}

	/**
	 * Empty hook called from initView; LifePushStoreSelectActivity fills the list here from an
	 * intent extra.
	 */
	protected void parseJson() {
		
	}
	/**
	 * Called at the end of init; overriding it with an empty body skips the network load.
	 */
	protected void sendHttp() {
		postHttp(Config.URL_GET_LIFE_CIRCLE_STORES, 0, true);
	}
	@Override
	protected void initView() {
		mTitleBar.setTitleText("选择门店");
		mTitleBar.setRightText("确定");
		
		common_title.setLeftText("全部门店", 17, 0xFF313131).setRightImage(R.drawable.grey_ok, 20, 20, 0).setPaddingg(0, 15, 0, 15);
		
		adapter = new SelectShopAdapter(this, List);
		listView.setAdapter(adapter);
		
		parseJson();
	}
	@Override
	protected void setEvent() {
		 
	}
	@Override
	protected void setListener() {
		common_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A header tap sets every city and store to the new state at once, e.g. from all
				// checked to none checked.
				isAllSelected = !isAllSelected;
				common_title.setRightImage(isAllSelected?R.drawable.green_ok:R.drawable.grey_ok);
				if(isAllSelected){
					for (SelectedShopData data : List) {
						data.selected = true;
						for (ItemData itemData : data.list) {
							itemData.selected =true;
						}
					}
					adapter.notifyDataSetChanged();
					common_title.setRightImage(R.drawable.green_ok);
				}else{
					for (SelectedShopData data : List) {
						data.selected = false;
						for (ItemData itemData : data.list) {
							itemData.selected =false;
						}
					}
					adapter.notifyDataSetChanged();
					common_title.setRightImage(R.drawable.grey_ok);
				}
			}
		});
		
	}
	
	@Override
	public void rightClick(View v) {
		setData();
	}
	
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
	
	class SelectShopAdapter extends CommonAdapter<SelectedShopData>{
		
		public SelectShopAdapter(Context context, List<SelectedShopData> lists) {
			super(context, lists, R.layout.layout_select_shop_life);
		}

		@Override
		public void convert(ViewHolder vh, final  SelectedShopData data) {
			vh.setText(R.id.name, data.name);
			// The city check follows data.selected, which checkSelected keeps in step with the
			// city's stores.
			vh.setImageResource(data.selected?R.drawable.green_ok:R.drawable.grey_ok, R.id.img);
			ListView listView = vh.getView(R.id.listView);
			ItemAdapter adapter = new ItemAdapter(mContext, data.list);
			listView.setAdapter(adapter);
			View layout = vh.getView(R.id.layout);
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a city row flips it and sets each of its stores to match, then
					// refreshes the header.
					data.selected = !data.selected;
					for (ItemData itemData : data.list) {
						itemData.selected = data.selected;
					}
					notifyDataSetChanged();
					
					checkSelected(List);
				}
			});
			
			//二级关联事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					//如果点击的二级item是选中的，就取反
					if(data.list.get(position).selected){
						data.list.get(position).selected =false;
					}else{ //如果未选中，就变成选中
						data.list.get(position).selected =true;
					}
					
					// After one store is toggled, the city flag is recomputed before the header
					// because the header reads the city flags; the outer adapter refresh then
					// redraws both levels.
					checkSelected(data);
					checkSelected(List);
					LifeSelectShopCompassActivity.this.adapter.notifyDataSetChanged();
						
				}
				
			});
			
		}
		
		class ItemAdapter extends  CommonAdapter<ItemData>{

			public ItemAdapter(Context context, List<ItemData> lists) {
				super(context, lists, R.layout.layout_select_shop_item);
			}

			@Override
			public void convert(ViewHolder vh, ItemData data) {
				CommonItem common = vh.getView(R.id.common);
				// Checked and unchecked stores differ only by the green or grey image.
				common.setLeftText(data.name, 17, 0xCC313131).setPaddingg(0, 15, 0, 15).setRightImage(data.selected?R.drawable.green_ok:R.drawable.grey_ok, 20, 20, 0);
			}
		}
	}
	
	/**
	 * 设置返回的门店数据
	 */
	private void setData(){
		// With no cities loaded, the screen closes without setting a result.
		if(List.size()==0){
			finish();
		}else{
			String ids = "";
			for (SelectedShopData s : List) {
				for (ItemData i : s.list) {
					if(i.selected){
						ids+= i.id+",";
					}
				}
			}
			// With nothing checked the screen stays open with a prompt; otherwise the trailing
			// comma is cut, so "3,7," becomes "3,7".
			if(ids.equals("")){
				MyUtil.showToast(this, "请至少选择一个门店！", 0);
			}else{
				ids = ids.substring(0, ids.length() - 1);
				Intent intent = new Intent();
				intent.putExtra("selected", ids);
				// Observers are told before the record is saved and the result returned.
				MemberRechargeObserverSubject.getInstance().notifyObserver(ids);
				//用于存储门店选择记录
				SPUtils.put(mContext, LifeSelectShopCompassActivity.SHOP_SELECTED, ids);
				this.setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * 判断第二级的shop是否都选中了，都选中就让第一级标题的栏选中
	 */
	protected void checkSelected(SelectedShopData data){
		boolean temp;
		// Stops at the first unchecked store and clears the city; if all are checked the city ends
		// checked, e.g. [true,true] gives true and [true,false] gives false. A city with no stores
		// keeps its flag.
		for (ItemData item : data.list) {
			if(!item.selected){
				data.selected=false;
				temp = false;
				return;
			}
			temp = true;
			data.selected=temp;
		}
	}
	
	/**
	 * 判断第一级的shop是否都选中了，都选中就让总标题选中
	 */
	protected void checkSelected(List<SelectedShopData> List){
		boolean temp;
		// Same rule one level up: any unchecked city clears isAllSelected and all checked sets it.
		// An empty list leaves it unchanged, and then the header image is redrawn.
		for (SelectedShopData l: List) {
			if(!l.selected){
				temp = false;
				isAllSelected = temp;
				break;
			}
			temp = true;
			isAllSelected = temp;
		}
		common_title.setRightImage(isAllSelected?R.drawable.green_ok:R.drawable.grey_ok);
	}
		
	
}

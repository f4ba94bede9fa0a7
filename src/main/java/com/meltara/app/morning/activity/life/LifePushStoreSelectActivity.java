/*
 * Variant of the multi-store picker that marks which stores receive pushes. It does not fetch
 * stores. Instead, when the parent's initView calls parseJson, it builds the city groups from the
 * JSON string in the "storesJson" extra. Stores are preselected from the parent's selected string
 * or, if that is null, from each store's isPush flag. Confirming joins the checked ids into result
 * and posts them under "stores"; on a 200 reply it returns them as "selected" and closes.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.view.View;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifePushStoreSelectActivity extends LifeSelectShopCompassActivity {

	/**
	 * Comma-joined ids of the checked stores, or empty when none are checked; set in rightClick
	 * and read by addHttpParams and httpOperation.
	 */
	private String result = null;
	
	/**
	 * Empty, so the parent's init does not load stores over the network; the data comes from the
	 * intent instead.
	 */
	@Override
	protected void sendHttp() {
	}

	@Override
	public void rightClick(View v) {
		if(List.size()==0){
			finish();
		}else{
			// Builds e.g. "3,7," from checked ids 3 and 7 and cuts the trailing comma below. An
			// empty selection is still posted, as an empty string, rather than blocked.
			String ids = "";
			for (SelectedShopData s : List) {
				for (ItemData i : s.list) {
					if(i.selected){
						ids+= i.id+",";
					}
				}
			}
			if(ids.equals("")){
				result="";
			}else{
				ids = ids.substring(0, ids.length() - 1);
				result = ids;
			}
			postHttp(Config.URL_ADDPUSHSTORES, 0, true);
		}
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int posTag) {
		httpUtil.add("stores", result);
	}

	@Override
	protected void httpOperation(JSONObject json, int posTag, int dataId)
			throws JSONException {
		// The server message is shown whatever the result code; only 200 sets the result and
		// closes.
		MyUtil.showToast(mContext, json.getString("msg"), 0);
		if(json.getInt("result")==200){
			Intent intent = new Intent();
			intent.putExtra("selected", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void parseJson() {
		try {
			JSONObject json = new JSONObject(getIntent().getExtras().getString("storesJson"));
			String[] idsString;
			//首先获取已经选中的
			if(selected!=null){
				idsString = selected.split(",");
			}else{
				idsString = new String[]{};
			}
			boolean selectd = false;
			if(json.getInt("result")==200){
				List.clear();
				JSONArray array_data = json.getJSONArray("data");
				for(int i=0;i<array_data.length();i++){
					JSONObject json_data = array_data.getJSONObject(i);
					SelectedShopData selectedShopData = new SelectedShopData(json_data.getString("city"), true);
					JSONArray array_city = json_data.getJSONArray("data");
					for(int j=0;j<array_city.length();j++){
						json = array_city.getJSONObject(j);
						// When selected is non-null the isPush flag is ignored, so an empty
						// selected string preselects nothing; otherwise isPush equal to 1 checks
						// the store.
						String id = json.getString("id");
						//判断是否在选择记录中
						if(selected != null){
							for(String s:idsString){
								if(s.equals(id)){
									selectd=true;
								}
							}
						}else{
							if(json.getInt("isPush")==1){
								selectd = true;
							}
						}
						
						ItemData itemData = new ItemData(json.getInt("id"), json.getString("name"), selectd);
						// Reset so the next store starts unchecked.
						selectd = false;
						selectedShopData.list.add(itemData);
					}
					// Sets the city's flag from its stores; checkSelected(List) after the loop
					// then sets the all-stores header from the cities.
					checkSelected(selectedShopData);
					List.add(selectedShopData);
				}
			}
			// Also reached when the result is not 200, because the list is then not filled.
			if(List.size()==0){
				MyUtil.showToast(this, "该账号无所属门店！", 1);
			}
			adapter.notifyDataSetChanged();
			checkSelected(List);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	
}

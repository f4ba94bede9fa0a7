/*
 * Lets the user pick one store from a serialized list passed in the launching intent, then hands
 * the chosen position to LifeEvaluateListActivity. The list view is built in code and added
 * through addViewInBase. Pull-to-refresh is off, and pull-to-load is turned off half a second
 * after setup. Row taps arrive through setXOnItemClickListener.
 */
package com.meltara.app.morning.activity.life;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.StoreAdapter;
import com.meltara.app.morning.bean.Store;
import com.meltara.app.morning.view.XListView;

import java.util.List;

public class LifeEvaluateStoresActivity extends BaseActivity {

	private XListView listView;
	private StoreAdapter adapter ;

	public LifeEvaluateStoresActivity(){
		// Passes no layout resource; the screen content is the XListView added in init.
		super(null);
	}
	
	@Override
	protected void init() {
		mTitleBar.setTitleText("选择门店");
		
		listView = new XListView(mContext);
		listView.setPullRefreshEnable(false);
		addViewInBase(listView);
		
		// Requires intent extras that hold a serialized List of Store under "list"; the cast is
		// unchecked.
		List<Store> mainLists = (List<Store>) getIntent().getExtras().getSerializable("list");
		adapter = new StoreAdapter(mContext, mainLists, R.layout.life_stores_lv_item);
		listView.setAdapter(adapter);
		
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setPullLoadEnable(false);
			}
		}, 500);
	}

	@Override
	protected void initView() {
	}

	@Override
	public void leftClick(View v) {
		// The back arrow goes to LifeEvaluateListActivity with no bundle.
		gotoActivity(LifeEvaluateListActivity.class,null);
	}

	@Override
	protected void setEvent() {
		listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows whose view type the adapter reports as 1 react. mPosition is set
				// before the redraw, and the same position is sent on under "position".
				if (adapter.getItemViewType(position) == 1) {
					adapter.mPosition = position;
					adapter.notifyDataSetChanged();
					
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					gotoActivity(LifeEvaluateListActivity.class,bundle);
				}
			}
		});
	}

	@Override
	protected void setListener() {
	}

	
}

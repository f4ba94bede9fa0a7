/*
 * Loads pages of discounts into an XListView, maps each JSON entry to a Discount and opens the
 * detail screen for a tapped row. The tag given to postHttp marks the kind of request: 1 is the
 * first load, 2 a pull refresh and 3 a load more, and the callbacks branch on it. onLoadMore
 * raises pageNum before its request, and the counter drops back when that request fails, returns a
 * non-200 result or returns an empty page. RESULT_OK data coming back replaces the row at the
 * returned position.
 */
package com.meltara.app.morning.activity.discount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.bean.Discount;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView listView;
	private DiscountListAdapter adapter;
	private List<Discount> lists;
	/**
	 * Page number for load-more requests; only tag 3 moves it, and tags 1 and 2 reset it to 1.
	 */
	private int pageNum = 1;

	public DiscountListActivity() {
		// No layout id is given; init builds the list view and adds it with addViewInBase.
		super(null);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("折扣列表");
		mTitleBar.setRightText("添加");
		listView = new XListView(mContext);
		listView.setBackgroundColor(Color.WHITE);
		addViewInBase(listView);
		lists = new ArrayList<Discount>();
		adapter = new DiscountListAdapter(mContext, lists);
		// Header that shows the empty-list text; setNoDataVisibility toggles it after each
		// successful load.
		listView.addHeaderView(R.layout.listview_nodata,"您还没有发布折扣~",-1);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		postHttp(Config.URL_LIFECIRCLE_DISCOUNTLIST, 1, true);
	}

	@Override
	protected void initView() {
	}

	@Override
	public void rightClick(View v) {
		super.rightClick(v);
		gotoActivity(ReleaseDiscountActivity.class, null);
	}

	@Override
	protected void httpErrOperation(int TAG, int position) {
		// Undoes the increment from onLoadMore so the next scroll asks for the same page again.
		if (TAG == 3) {
			pageNum--;
		}
	}

	@Override
	protected void addHttpParams(HttpUtil http, int TAG) {
		// Only load more sends the counter; the first load and refresh always ask for page 1.
		http.add("page", TAG == 3 ? Integer.toString(pageNum) : "1");
	}

	@Override
	protected void httpOperation(JSONObject jsonObject, int TAG, int position)
			throws JSONException {
		// Both indicators are stopped whichever request finished.
		listView.stopLoadMore();
		listView.stopRefresh();
		if (jsonObject.getInt("result") == 200) {
			// Tags 1 and 2 replace the list contents; tag 3 appends to them.
			if (TAG != 3) {
				lists.clear();
				pageNum = 1;
			}
			JSONArray array = jsonObject.getJSONArray("data");
			int length = array.length();
			// An empty load-more page rolls back, so if pageNum 3 returns nothing it becomes 2 and
			// the next scroll asks for 3 again.
			if (length <= 0 && TAG == 3) {
				pageNum--;
			}
			for (int i = 0; i < length; i++) {
				JSONObject o = array.getJSONObject(i);
				Discount d = new Discount();
				d.id = o.getString("discountId");
				d.num = o.getString("total");
				d.startTime = o.getString("startTime");
				// Status 1 and status 0 each get their own text and colour; any other value gets
				// empty text and a white background.
				d.status = o.getInt("status") == 1 ? "已上架"
						: (o.getInt("status") == 0 ? "未上架" : "");
				d.color = o.getInt("status") == 1 ? "#FF5E5F"
						: (o.getInt("status") == 0 ? "#B5B4B4" : "#FFFFFF");
				d.endtime = o.getString("endTime");
				d.discount = o.getString("discount");
				JSONArray storeArray = o.getJSONArray("stores");
				int storeArrayLength = storeArray.length();
				// Store summary: more than one store gives the count, for example four gives "4家";
				// exactly one gives that store's name; none gives an empty string.
				if (storeArrayLength > 1) {
					d.store = storeArrayLength + "家";
				} else if (storeArrayLength == 1) {
					d.store = storeArray.getJSONObject(0).getString("name");
				} else {
					d.store = "";
				}
				// The stores array is filled only when there is at least one store; otherwise it
				// is left as new Discount() leaves it, and the detail screen checks that field for
				// null.
				if (!d.store.equals("")) {
					d.stores = new String[storeArrayLength];
					for (int s = 0; s < storeArrayLength; s++) {
						d.stores[s] = storeArray.getJSONObject(s).getString(
								"name");
					}
				}
				d.maxPreferential = o.getString("maxDiscount");
				d.total = o.getString("discountTotal");
				lists.add(d);
			}
			adapter.onDateChange(lists);
			// Load more is enabled after any 200 response, even one that returned an empty page.
			listView.setPullLoadEnable(true);
			// The no-data header shows only when the list is empty after merging.
			listView.setNoDataVisibility((lists.size() > 0 ? false : true));
		} else {
			if (TAG == 3) {
				pageNum--;
			}
			MyUtil.showToast(mContext, jsonObject.getString("msg"),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onRefresh() {
		postHttp(Config.URL_LIFECIRCLE_DISCOUNTLIST, 2, false);
	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the request goes out; httpErrOperation and httpOperation
		// lower it again on the failure and empty-page paths.
		pageNum++;
		postHttp(Config.URL_LIFECIRCLE_DISCOUNTLIST, 3, false);
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any RESULT_OK that carries extras is read as a
		// detail-screen result.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				Bundle bun = data.getExtras();
				lists.set(bun.getInt("position"),
						(Discount) bun.getParcelable("discount"));
				adapter.onDateChange(lists);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void setListener() {
		listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Passes the Discount and its index in lists; the detail screen returns the index
				// so the row can be replaced, and 20 is the request code.
				bundle.putParcelable("discount", lists.get(position));
				bundle.putInt("position", position);
				gotoActivityForResult(DiscountDetailActivity.class, bundle, 20);
			}

		});
	}

	/**
	 * Binds each Discount to a list row; the status cell uses the colour string picked in
	 * httpOperation.
	 */
	class DiscountListAdapter extends CommonAdapter<Discount> {

		public DiscountListAdapter(Context context, List<Discount> lists) {
			super(context, lists, R.layout.layout_discount_list_item);
		}

		@Override
		public void convert(ViewHolder helper, Discount item) {

			helper.setText(R.id.discount_lv_item_time_value, item.startTime);
			helper.setText(R.id.discount_lv_item_endtime_value, item.endtime);
			helper.setText(R.id.discount_lv_item_store_value, item.store);
			helper.setText(R.id.discount_lv_item_use_num_value, item.num);
			helper.setText(R.id.discount_lv_item_discount, item.discount);
			helper.setText(R.id.discount_lv_item_status, item.status);
			helper.setBackgroundColor(R.id.discount_lv_item_status, item.color);

		}

	}

}

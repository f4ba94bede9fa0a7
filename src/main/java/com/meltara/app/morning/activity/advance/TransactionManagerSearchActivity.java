/*
 * Searches orders by keyword and lists the results with paging. Pressing the keyboard's search
 * action stores the keyword and requests page 1 with tag 1. Load-more raises pageNum and requests
 * that page with tag 3. httpOperation flattens the nested response into OrderBeans. It replaces
 * the list for a new search and appends for load-more. Tapping a row opens the order detail, and
 * the cancel and background views close the screen.
 */
package com.meltara.app.morning.activity.advance;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.adapter.OrderAdapter;
import com.meltara.app.morning.bean.OrderBean;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionManagerSearchActivity extends BaseActivity {

	private OrderAdapter booksAdapter;
	private ArrayList<OrderBean> booksDatasList;
	private EditText searchEt;
	private XListView listView;
	/**
	 * Last page requested. It is raised before each load-more and lowered again when that page
	 * fails or comes back empty.
	 */
	private int pageNum = 1;
	/**
	 * Every request sends this stored keyword, so load-more continues the submitted search even if
	 * the field text has since changed.
	 */
	private String lastKey = "";//最近一次提交的搜索关键字
	private TextView hintTv;

	public TransactionManagerSearchActivity() {
		super(R.layout.activity_transaction_manager_search);
	}

	@Override
	protected void init() {
		// 弹出键盘并调整布局
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		booksDatasList = new ArrayList<OrderBean>();
		booksAdapter = new OrderAdapter(mContext, booksDatasList);
	}

	@Override
	protected void initView() {
		mTitleBar.setVisibility(View.GONE);
		searchEt = (EditText) getView(R.id.transcation_search_et);
		listView = (XListView) getView(R.id.transcation_manager_search_lv);
		hintTv = (TextView) getView(R.id.transcation_manager_search_hint);

		viewDrawableLeft(searchEt, R.drawable.icon_search_grey, 18, 18);

		listView.setAdapter(booksAdapter);
		listView.setPullRefreshEnable(false);
		listView.addHeaderView(R.layout.listview_nodata, "无结果", -1);
	}

	@Override
	protected void setEvent() {
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes the search action even when the field is empty. Other
				// actions return false and get default handling.
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isSearch = true;
					if (!isTvEmpty(searchEt, "搜索内容不能为空")) {
						lastKey = getViewText(searchEt);
						postHttp(Config.URL_LIFECIRCLE_ORDERLIST, 1, true);
						if (listView.getVisibility() != View.VISIBLE)
							listView.setVisibility(View.VISIBLE);
					}
				}
				return isSearch;
			}
		});

		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The hint shows whenever the field has text. The list is hidden only when the
				// field is cleared and no results are held.
				if (getViewText(searchEt).length() > 0) {
					hintTv.setVisibility(View.VISIBLE);
				} else {
					hintTv.setVisibility(View.GONE);
					if (booksDatasList.size() <= 0)
						listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// pageNum is raised before posting because addHttpParams reads it for tag 3.
				pageNum++;
				postHttp(Config.URL_LIFECIRCLE_ORDERLIST, 3, false);
			}
		});

		listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("orderNo",
						booksDatasList.get(position).orderNumber);
				bundle.putInt("type", booksDatasList.get(position).type);
				// isAilpay is true only when the row's icon is the alipay drawable, which is set
				// for server payType 2.
				bundle.putBoolean("isAilpay",
						booksDatasList.get(position).payType == R.drawable.icon_order_ailpay);
				bundle.putString("nickname",
						booksDatasList.get(position).nickname);
				bundle.putString("img", booksDatasList.get(position).imgUrl);
				gotoActivity(OrderDetailActivity.class, bundle);
			}
		});

		getView(R.id.transcation_manager_search_rel).setOnClickListener(
				clickListener);
		getView(R.id.transcation_search_cancel)
				.setOnClickListener(clickListener);
	}

	@Override
	protected void addHttpParams(HttpUtil param, int posTag) {
		param.add("keys", lastKey);
		// For example, after two load-mores pageNum is 3 and "3" is sent. A new search sends "1",
		// and a successful reply resets pageNum to 1.
		param.add("page", posTag == 3 ? Integer.toString(pageNum) : "1");
	}

	@Override
	protected void httpErrOperation(int posTag, int tag) {
		// The rollback happens only for load-more and only above 1, so pageNum never drops below
		// 1. For example, a failed request for page 3 leaves pageNum at 2.
		if (pageNum > 1) {
			if (posTag == 3)
				pageNum--;
		}
	}

	@Override
	protected void httpOperation(JSONObject jo, int posTag, int tag)
			throws JSONException {
		if (jo.getInt("result") == 200) {
			// A new search clears the old results; load-more keeps them and appends.
			if (posTag != 3) {
				booksDatasList.clear();
				pageNum = 1;
			}
			JSONArray array = jo.getJSONArray("data");
			int length = array.length();
			// An empty load-more page undoes the increment, so the next load-more asks for the
			// same page again.
			if (length <= 0 && posTag == 3) {
				pageNum--;
			}
			for (int i = 0; i < length; i++) {
				// The response is an array of groups, each with its own data array. All groups are
				// merged into one flat list in order.
				JSONArray array2 = array.getJSONObject(i).getJSONArray("data");
				int length2 = array2.length();
				for (int j = 0; j < length2; j++) {
					JSONObject object = array2.getJSONObject(j);
					OrderBean bookItem = new OrderBean();
					bookItem.item_type = 1;
					bookItem.money = object.getString("money");
					bookItem.time = object.getString("day");
					bookItem.type = object.getInt("type");
					bookItem.week = object.getString("week");
					bookItem.orderNumber = object.getString("orderNo");

					int payWay = object.getInt("payWay");
					int payType = object.getInt("payType");
					// Pay types 3 and 5 take realName; all others take nickName.
					bookItem.nickname = payType == 3 || payType == 5 ? object
							.getString("realName") : object
							.getString("nickName");
					// 设置昵称
					if (bookItem.nickname.equals("")) {
						// For an empty name with payType 4 and payWay 1, the name is first set to
						// "公众号支付" and then overridden to "会员充值".
						bookItem.nickname = payWay == 1 ? "公众号支付"
								: payWay == 3 ? "刷卡支付"
										: payWay == 4 ? "扫码支付" : "用户付款";
						if (payType == 3)
							bookItem.nickname = "会员消费";
						if (payType == 4)
							bookItem.nickname = "会员充值";
					}

					// Only pay types 1, 2 and 5 set the icon; other values leave the bean's field
					// unchanged.
					switch (payType) {
					case 1:
						bookItem.payType = R.drawable.icon_order_wechat;
						break;
					case 2:
						bookItem.payType = R.drawable.icon_order_ailpay;
						break;
					case 5:
						bookItem.payType = R.drawable.icon_order_jd;
						break;
					}

					// Pay type 3 maps to the consume icons and 4 to the recharge icons. Every
					// other value gets the pay and public icons.
					bookItem.consumeType = payType == 3 ? R.drawable.icon_order_consume
							: payType == 4 ? R.drawable.icon_order_recharge
									: R.drawable.icon_order_pay;
					bookItem.img = payType == 3 ? R.drawable.icon_member_consume
							: payType == 4 ? R.drawable.icon_member_recharge
									: R.drawable.icon_public;
					bookItem.imgUrl = object.getString("headImg");
					booksDatasList.add(bookItem);
				}
			}
			booksAdapter.onDateChange(booksDatasList);
			// Load-more is enabled after any successful reply, even an empty one.
			listView.setPullLoadEnable(true);
			listView.stopLoadMore();
			listView.stopRefresh();
			// The no-data view shows only when the list is empty after this reply.
			listView.setNoDataVisibility(booksDatasList.size() <= 0 ? true
					: false);
		} else {
			// A non-200 result is handled like a failed request, so a pending load-more page is
			// rolled back.
			httpErrOperation(posTag, tag);
			listView.stopLoadMore();
		}
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both the background view and the cancel button use this listener to close the
			// screen.
			finish();
		}
	};
}

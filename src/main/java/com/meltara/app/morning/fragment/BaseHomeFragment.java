/*
 * Provides the shared home-screen fragment. It inflates the main layout and binds its views,
 * builds a two-page pager for today's and this month's totals, and routes grid taps,
 * pull-to-refresh and the message button back to itself. Every fetch uses the url given at
 * construction: onResume fetches while isRefresh is true, and a pull fetches again with
 * isShowNoNetResponse set to true. A response whose result is 200 has its data object handed to
 * the subclass's parseHomeDataJson, and any other result shows its msg as a toast.
 */
package com.meltara.app.morning.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.messege.MessegeActivity;
import com.meltara.app.morning.bean.HomeIconData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.HorizontalView;
import com.meltara.app.morning.view.PointViewPager;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHomeFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
	/**
	 * Set only by the three-argument constructor, so it stays null when the no-argument
	 * constructor is used.
	 */
	private String url;
	/**
	 * Inflated twice, once per pager page, so this layout must contain views with ids name and
	 * number.
	 */
	private int pageItemLayout;
	protected View view;
	protected Context context;
	protected GridView mGridView;
	protected PullToRefreshScrollView mScrollView;
	protected boolean isLoveLife;
	protected TextView titleTv;
	protected TextView monthMoneyTv, todayMoneyTv;
	protected PointViewPager mPager;
	protected RelativeLayout titleRel;
	protected ImageView messageIv;
	protected LinearLayout parent_linearlayout;
	protected HorizontalView horizontalView;
	protected TextView lifeTv, lifecircleTv;
	/**
	 * Public so callers can clear it and skip the reload that onResume otherwise does on every
	 * resume.
	 */
	public boolean isRefresh = true;
	/**
	 * Indexed by grid position in onItemClick, so it must hold the icons in the same order as the
	 * grid's items.
	 */
	protected ArrayList<HomeIconData> list = new ArrayList<HomeIconData>();

	protected PopupWindow selectMenu = null;

	private IFragmentSwitchApp fragmentSwitchApp;

	public interface IFragmentSwitchApp {
		public void switchApp(boolean isLoveLife, int type);
	}

	public BaseHomeFragment() {

	}

	public BaseHomeFragment(String url, int pageItem,
			IFragmentSwitchApp fragmentSwitchApp) {
		this.url = url;
		pageItemLayout = pageItem;
		this.fragmentSwitchApp = fragmentSwitchApp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: init reads view and sets context, initView needs the pager that init
		// found, and the update check uses that context.
		view = inflater.inflate(R.layout.activity_main, null);
		init();
		initView(view, inflater);
		setListener();
		UmengUpdateAgent.update(context);
		return view;
	}

	protected void init() {
		context = getActivity();
		mGridView = (GridView) view.findViewById(R.id.gridView);
		mPager = (PointViewPager) view.findViewById(R.id.main_viewPager);
		mScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.main_scrollview);
		mScrollView.setHeadLoadingImage(MyUtil.getAssetsBitmap(getContext(),
				R.string.listview_header1), MyUtil.getAssetsBitmap(
				getContext(), R.string.listview_header2));
		titleTv = (TextView) view.findViewById(R.id.honmepage_title);
		titleRel = (RelativeLayout) view.findViewById(R.id.honmepage_title_rel);
		messageIv = (ImageView) view.findViewById(R.id.message_iv);
		horizontalView = (HorizontalView) view.findViewById(R.id.menu_horizontal);
		parent_linearlayout = (LinearLayout) view.findViewById(R.id.parent_linearlayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The request passes false for isShowNoNetResponse, while a pull-to-refresh passes true.
		if (isRefresh) {
			sendHttp(url, false);
		}

	}
	protected abstract void setGridView();

	// 显示下拉界面
	protected abstract void dialogselect();

	@SuppressWarnings("deprecation")
	protected abstract void dialogDismiss();

	private void initView(View view, LayoutInflater inflater) {
		// This local list shadows the icon field and holds only the two pager pages.
		ArrayList<View> list = new ArrayList<View>();
		View view1 = inflater.inflate(pageItemLayout, null);
		View view2 = inflater.inflate(pageItemLayout, null);
		TextView textView1 = (TextView) view1.findViewById(R.id.name);
		TextView textView2 = (TextView) view2.findViewById(R.id.name);
		textView1.setText("今日累计（元）");
		textView2.setText("本月累计（元）");
		todayMoneyTv = (TextView) view1.findViewById(R.id.number);
		monthMoneyTv = (TextView) view2.findViewById(R.id.number);
		todayMoneyTv.setText("0.00");
		monthMoneyTv.setText("0.00");
		list.add(view1);
		list.add(view2);
		// Pages keep insertion order, so today's total is the first page and this month's total is
		// the second.
		mPager.setAdapter(list, R.layout.point_viewpager_myinformation,
				R.layout.main_fragment_point_cell, R.drawable.clicked,
				R.drawable.unclicked);
		// Called last so the subclass finds the pager and both money views already bound.
		setGridView();
	}

	private void setListener() {
		mGridView.setOnItemClickListener(this);
		mScrollView.setOnRefreshListener(this);
		view.findViewById(R.id.message_iv_rel).setOnClickListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The subclass hook runs before the request is sent, so it can prepare state that
		// parseHomeDataJson will use.
		onRefresh();
		sendHttp(url, true);
	}

	// 让子类执行的刷新代码
	protected void onRefresh() {

	};

	public void sendHttp(String urlTemp, final boolean isShowNoNetResponse) {
		// The same url is passed as both HttpUtil arguments, and the flag is set before send.
		HttpUtil mHttpUtil = new HttpUtil(context, urlTemp, urlTemp);
		mHttpUtil.isShowNoNetResponse = isShowNoNetResponse;
		mHttpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag)
					throws JSONException {
				// Ends the pull spinner before the result check, so it stops whether the result is
				// 200 or not, and also before any JSONException.
				mScrollView.onRefreshComplete();
				// 服务器未错误处理，客户端加载数据
				if (json.getInt("result") == 200) {
					JSONObject jsonObject = json.getJSONObject("data");
					parseHomeDataJson(jsonObject);
				} else {
					MyUtil.showToast(context, json.getString("msg"), 0);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				mScrollView.onRefreshComplete();
			}
		}, false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_iv_rel:

			// Opens the message screen only in love-life mode, and passes that flag along; in the
			// other mode the tap does nothing.
			if (isLoveLife) {
				Intent intent = new Intent(context, MessegeActivity.class);
				intent.putExtra("isLoveLife", isLoveLife);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	protected abstract void parseHomeDataJson(JSONObject jsonObject)
			throws JSONException;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns the grid position into the tapped icon's type, so subclasses act on the type and
		// not on the position.
		onItemClick(list.get(position).type, view);
	}

	protected abstract void onItemClick(int type, View view);
}

/*
 * Member management hub: it shows accumulated income and current balance from one server request
 * and lists six rows, each of which opens a member sub-screen. init binds the views and makes the
 * first request, and pull-to-refresh repeats the same request with a false flag. A response and an
 * error both end the refresh animation. initView assigns activity and styles the rows, and
 * setListener then attaches this class as the click listener of all six, so initView must run
 * before setListener. onClick routes each click by view id.
 */
package com.meltara.app.morning.activity.member;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.service.MainServiceActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberManager extends BaseActivity implements View.OnClickListener{

	private CommonItem xiaofeiCommonItem;
	private CommonItem chongzhiCommonItem;
	private CommonItem allCommonItem;
	private CommonItem activity;
	private CommonItem serviceCommonItem;
	/**
	 * onRefreshComplete must be called after every response or error, or the pull-to-refresh
	 * indicator keeps showing.
	 */
	private PullToRefreshScrollView scrollView;
	
	/**
	 * Shows realMoney from the response.
	 */
	private TextView leijiTextView;
	/**
	 * Shows totalBalance from the response.
	 */
	private TextView yueTextView;
	private CommonItem templateItem;
	
	public MemberManager() {
		super(R.layout.vip_activity);
	}

	@Override
	protected void init() {
		xiaofeiCommonItem = (CommonItem) findViewById(R.id.xiaofeiCommonItem);
		chongzhiCommonItem= (CommonItem) findViewById(R.id.chongzhiCommonItem);
		allCommonItem= (CommonItem) findViewById(R.id.allCommonItem);
		serviceCommonItem= (CommonItem) findViewById(R.id.serviceCommonItem);
		yueTextView = (TextView) findViewById(R.id.yueTextView);
		leijiTextView = (TextView) findViewById(R.id.leijiTextView);
		scrollView  = (PullToRefreshScrollView) getView(R.id.member_scrollview);
		// The header loading images are read from asset paths held in string resources.
		scrollView.setHeadLoadingImage(MyUtil.getAssetsBitmap(this, R.string.listview_header1), MyUtil.getAssetsBitmap(this, R.string.listview_header2));
		templateItem = (CommonItem) getView(R.id.templateCommonItem);
		postHttp(Config.URL_MEMBER_TOTALINCOMEANDBALANCE, 1, true);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("我的会员");
		activity = (CommonItem) getView(R.id.activityCommonItem);
		// Every row gets the same text size and colour, a 30 by 30 left icon, a right arrow, the
		// same padding and a height of 60; only the text and the left icon differ between rows.
		serviceCommonItem.setLeftText("会员服务", 17, 0xff2b2b2b).setLeftImage(R.drawable.huiyuan_service,30f,30f, 15).setRightImage(R.drawable.arrow_right_grey, 15f, 15f, 0).setPaddingg(0, 15, 0, 15).setClickColorChange(true).setHeight(60).setBottomDividerVisable(false);
		allCommonItem.setLeftText("所有会员", 17, 0xff2b2b2b).setLeftImage(R.drawable.huiyuan_all,30f,30f, 15).setRightImage(R.drawable.arrow_right_grey, 15f, 15f, 0).setPaddingg(0, 15, 0, 15).setClickColorChange(true).setHeight(60).setBottomDividerVisable(false);
		chongzhiCommonItem.setLeftText("充值记录", 17, 0xff2b2b2b).setLeftImage(R.drawable.huiyuan_chongzhi,30f,30f, 15).setRightImage(R.drawable.arrow_right_grey, 15f, 15f, 0).setPaddingg(0, 15, 0, 15).setClickColorChange(true).setHeight(60).setBottomDividerVisable(false);
		xiaofeiCommonItem.setLeftText("消费记录", 17, 0xff2b2b2b).setLeftImage(R.drawable.huiyuan_xiaofei,30f,30f, 15).setRightImage(R.drawable.arrow_right_grey, 15f, 15f, 0).setPaddingg(0, 15, 0, 15).setClickColorChange(true).setHeight(60).setBottomDividerVisable(false);
		activity.setLeftText("我的活动", 17, 0xff2b2b2b).setLeftImage(R.drawable.icon_member_activity,30f,30f, 15).setRightImage(R.drawable.arrow_right_grey, 15f, 15f, 0).setPaddingg(0, 15, 0, 15).setClickColorChange(true).setHeight(60).setBottomDividerVisable(false);
		templateItem.setLeftText("会员卡模板", 17, 0xff2b2b2b).setLeftImage(R.drawable.icon_member_template,30f,30f, 15).setRightImage(R.drawable.arrow_right_grey, 15f, 15f, 0).setPaddingg(0, 15, 0, 15).setClickColorChange(true).setHeight(60).setBottomDividerVisable(false);
		addNewImageView();
	}

	/**
	 * 显示新图标
	 */
	private void addNewImageView(){
		//new一个ImageView
		ImageView newImageView = new ImageView(mContext);
		//设置图片
		newImageView.setImageResource(R.drawable.icon_new);
		//设置布局参数
		int width = DensityUtils.dp2px(mContext, 23);
		// 23 dp wide, with height wrapping the image, placed to the right of the view with id
		// tv_left inside the row's RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF,R.id.tv_left);
		newImageView.setLayoutParams(lp);
		// Only the service row gets this badge.
		serviceCommonItem.getParentRelativeLayout().addView(newImageView);
	}
	@Override
	protected void setEvent() {
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				postHttp(Config.URL_MEMBER_TOTALINCOMEANDBALANCE, 1, false);
			}
		});
	}

	@Override
	protected void setListener() {
		xiaofeiCommonItem.setOnClickListener(this);
		chongzhiCommonItem.setOnClickListener(this);
		allCommonItem.setOnClickListener(this);
		activity.setOnClickListener(this);
		templateItem.setOnClickListener(this);
		serviceCommonItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serviceCommonItem:
			gotoActivity(MainServiceActivity.class, null);
			break;
		case R.id.allCommonItem:
			gotoActivity(MemberAllActivity.class, null);
			break;
		case R.id.activityCommonItem:
			gotoActivity(MemberActivityList.class, null);
			break;
		case R.id.xiaofeiCommonItem:
			gotoActivity(MemberConsumeRecordActivity.class, null);
			break;
		case R.id.chongzhiCommonItem:
			gotoActivity(MemberRechargeRecordActivity.class, null);
			break;
		case R.id.templateCommonItem:
			gotoActivity(MemberTemplateActivity.class, null);
			break;
		// Ids not listed here are ignored.
		default:
			break;
		}
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		// There is only one request here, for both the initial load and a refresh; it is marked
		// for caching and sends no parameters.
		httpUtil.setShouldCache();
	}

	@Override
	protected void httpErrOperation(int key, int posTag) {
		scrollView.onRefreshComplete();
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
		// This is called before the result check, so the refresh indicator stops even when the
		// server reports an error.
		scrollView.onRefreshComplete();
		if(json.getInt("result")==200){
			leijiTextView.setText(json.getString("realMoney"));
			yueTextView.setText(json.getString("totalBalance"));
		}else{
			MyUtil.showToast(mContext, json.getString("msg"), 10);
		}
	}
}

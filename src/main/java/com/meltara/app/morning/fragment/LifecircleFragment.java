/*
 * Builds the merchant home screen: a grid of shortcut icons chosen by the stored "role", a
 * two-item collect/pay menu, and a row of network checks whose results go into SPUtils preferences
 * or onto the screen. setGridView runs the setup once: it fills the inherited list, creates the
 * adapter, creates the overview helper in initTitle, and starts the status requests. onRefresh and
 * onResume rerun the same requests. Callbacks share the list, the adapter, the url field and
 * updateTime, so the red dot on the merchant-read icon is set by getMerchantrequiredUpdate and
 * cleared only by onItemClick case 15.
 */
package com.meltara.app.morning.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.DownLoadUtil;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.AgreementActicity;
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.activity.life.CashierDataSummaryActivity;
import com.meltara.app.morning.activity.life.DataSummaryActivity;
import com.meltara.app.morning.activity.life.LaKeShenQiActivity;
import com.meltara.app.morning.activity.life.LifeCircleAuthenticationActivity;
import com.meltara.app.morning.activity.life.LifeEvaluateListActivity;
import com.meltara.app.morning.activity.member.MemberManager;
import com.meltara.app.morning.activity.merchant.MerchantTopActivity;
import com.meltara.app.morning.activity.money.GetMoneyActivity;
import com.meltara.app.morning.activity.realname.RealNameInformationActivity;
import com.meltara.app.morning.activity.realname.TixianHomePageActivity;
import com.meltara.app.morning.activity.service.ServiceCaptureActivity;
import com.meltara.app.morning.activity.store.ShopManageActivity;
import com.meltara.app.morning.activity.user.StoreCodeActivity;
import com.meltara.app.morning.adapter.HomeIconAdapter;
import com.meltara.app.morning.adapter.MainAdapter;
import com.meltara.app.morning.bean.HomeIconData;
import com.meltara.app.morning.bean.HorizontalBean;
import com.meltara.app.morning.fragment.other.HomeYesterdayDialog;
import com.meltara.app.morning.fragment.other.LifeCircleFragmentOverViewAction;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.AutoAddTextView;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.DialogWindow;
import com.meltara.app.morning.view.HorizontalView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because the fragment keeps a constructor that takes arguments
 * alongside the empty one.
 */
@SuppressLint("ValidFragment")
public class LifecircleFragment extends BaseHomeFragment {

	/**
	 * Inflated on the first notice response with result 200 and inserted at index 0 of
	 * parent_linearlayout; it is set back to null when a later response is not 200, so the next
	 * success inflates a fresh view.
	 */
	private TextView maqueeTextView;

	public LifecircleFragment() {}
	
	/**
	 * Passes the uid, tag and switch callback straight to the base fragment.
	 */
	public LifecircleFragment(String uid, int tag,IFragmentSwitchApp iFragmentSwitchAppI){
		super(uid, tag,iFragmentSwitchAppI);
	}
	
	/**
	 * Merchant-read page address, seeded from the "merchantRead" preference and replaced whenever
	 * the notice response carries a "url"; while it is empty, tapping item 15 re-requests the
	 * notice instead of opening a page.
	 */
	private String url = "";
	private HomeIconAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
		// Only when the inherited isRefresh flag is set, and only for role 0, are the
		// merchant-read check and the once-a-day dialog repeated on resume.
		if(isRefresh){
			if((Integer)SPUtils.get(getActivity(), "role", -1)==0){
				getMerchantrequiredUpdate();
				addDialog();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Relies on initTitle (called from setGridView) having created the helper before the view
		// is torn down.
		lifeCircleFragmentOverViewAction.onDestroy();
	}

	@Override
	protected void setGridView() {
		addTextViewMaquee();
		SPUtils.put(getActivity(), "selectLifeCicle", true);
		isLoveLife=false;
		view.findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);

		initMenu();

		// Role 0 gets the merchant icon set and the agreement and merchant-read checks; any other
		// role, or a missing role (default -1), gets the three-item set below.
		if((Integer)SPUtils.get(getActivity(),"role", -1)==0){
			getAgreement();
			//商家必读
			getMerchantrequiredUpdate();

			// The third argument of each entry matches a case value in onItemClick. With the
			// branded app name, the merchant-read entry is the fifth one added in this branch,
			// which is the index MERCHANT_REQUIRED_UPDATE_COUNT (4) points at.
			list.add(new HomeIconData("提现账户", R.drawable.icon_advance_account_blue, 4));
			list.add(new HomeIconData("我的会员", R.drawable.icon_member2, 13));
			list.add(new HomeIconData("门店管理", R.drawable.icon_shop_manage, 16));
			list.add(new HomeIconData("拉客神器", R.drawable.icon_push, 17));
			if("友店商户版".equals(getResources().getString(R.string.app_name))){
				list.add(new HomeIconData("商家必读",R.drawable.icon_shop_read,15));
			}
			list.add(new HomeIconData("扫一扫核销", R.drawable.icon_scan_service, 19));
			list.add(new HomeIconData("数据汇总", R.drawable.icon_shujuhuizong_huangse, 2));
			list.add(new HomeIconData("商家动态", R.drawable.icon_merchant_top, 20));
			// Blank entries pad the grid to full rows of three: branded gives 8 real items plus 1
			// blank = 9, other names give 7 plus 2 blanks = 9.
			list.add(new HomeIconData("", 0, 0));
			if(!"友店商户版".equals(getResources().getString(R.string.app_name))){
			list.add(new HomeIconData("", 0, 0));
			}
			mGridView.setNumColumns(3);
		}else{
			list.add(new HomeIconData("评价列表", R.drawable.icon_evaluate_list, 10));
			list.add(new HomeIconData("数据汇总",R.drawable.icon_shujuhuizong_huangse,18));
			list.add(new HomeIconData("扫一扫核销", R.drawable.icon_scan_service, 19));
			mGridView.setNumColumns(3);
		}
		popWindow();
		// The adapter wraps the same list object, so later changes to list entries reach the grid
		// through adapter.onDateChange.
		adapter = new HomeIconAdapter(context, list);
		mGridView.setAdapter(adapter);
		mGridView.setBackgroundColor(0xffe5e5e5);
		// initTitle must run before onRefresh or onDestroyView, because both use the helper it
		// creates.
		initTitle();
		getStatus();
		getAilpayStatus();
	}

	/**
	 * 判断是否开通支付宝和费率
	 */
	private void getAilpayStatus() {
		// Failures are ignored, so the previously stored Alipay flag and rates stay in place.
		HttpUtil httpUtil = new HttpUtil(context, Config.URL_CHECKHASALIPAYL, Config.URL_CHECKHASALIPAYL);
		httpUtil.setShouldCache();
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				if (json.getInt("result") == 200) {
					JSONObject jsonObject = json.getJSONObject("data");
					SPUtils.put(context,"isAilpay",jsonObject.getBoolean("isOpenAlipay"));
					// The fees arrive as strings and are stored as floats under the keys named by
					// the alipayRate and wechatRate string resources.
					SPUtils.put(context,getString(R.string.alipayRate),Float.parseFloat(jsonObject.getString("alipay_total_fee")));//支付宝费率
					SPUtils.put(context,getString(R.string.wechatRate),Float.parseFloat(jsonObject.getString("wechat_total_fee")));//微信费率
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
			}
		}, false);
	}

	private void popWindow(){
		// Whatever the dialog reports, the callback shows the yesterday dialog for role 0 and then
		// starts an update check; it does not look at type or isStop.
		new DialogWindow(context, "1",
				new DialogWindow.IDialogWindow() {
					
					@Override
					public void callback(int type, boolean isStop) {
						if((Integer)SPUtils.get(getActivity(),"role", -1)==0){
							Logger.e("callback");
							addDialog();
						}
						DownLoadUtil.getInstance(context).getUpdate(true);
					}
				},null);
	}

	/**
	 * 显示昨日的信息（弹窗提示）
	 */
	private void addDialog() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date in "yyyy-MM-dd" form is compared with the date stored for the current
		// username.
		String nowTime = sdf.format(System.currentTimeMillis());
		//是否显示过这个时间
		String homeDialog = SPUtils.get(context, "homeDialog", "").toString();
		// "homeDialog" holds a JSON object keyed by username. If the entry for this user equals
		// today's date, the method returns without a request. An empty preference, a missing user
		// or malformed JSON all fall through to the request; malformed JSON is only printed.
		if(!homeDialog.equals("")){
			try {
				String username = SPUtils.get(context, "username", "").toString();
				JSONObject jsonObject = new JSONObject(homeDialog);
				if(!jsonObject.isNull(username)){
					String oldTime = jsonObject.getString(username);
					if(nowTime.equals(oldTime)){
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The response JSON is handed whole to HomeYesterdayDialog, and the dialog appears only on
		// result 200.
		HttpUtil httpUtil = new HttpUtil(context, Config.URL_LIFECIRCLE_ORDER_TODAYMONEY, Config.URL_LIFECIRCLE_ORDER_TODAYMONEY);
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				if (json.getInt("result") == 200) {
					HomeYesterdayDialog dialog = new HomeYesterdayDialog(context,R.style.ActionSheetHomeDialogStyle,json);
					dialog.show();
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {

			}

		}, false);
	}
	
	/**
	 * 获取电子协议
	 */
	//电子协议
	private void getAgreement() {
		// Opens the agreement screen only when the response has result 200 and status 0; other
		// statuses and errors do nothing.
		HttpUtil httpUtil = new HttpUtil(getActivity(), Config.URL_GETPROTOCOL_INFO, 
				Config.URL_GETPROTOCOL_INFO);
		httpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject json, int key, int posTag)
					throws JSONException {
				Log.e("agreement","电子签约: "+json.toString());
				if(json.getInt("result")==200){ 
					  int status = json.getInt("status");
					  // 0 时打开协议页面
					  if(status==0){
						  JSONObject jsonObject = json.getJSONObject("data");
						  Intent intent =new Intent(getActivity(), AgreementActicity.class);
						  // This local url shadows the field, so the agreement address never
						  // reaches the merchant-read field.
						  String url = jsonObject.getString("protocolContent");
						  
						  
						  if(url.contains("download.merchant.example")){
								url = url.substring(url.indexOf("download.merchant.example"));
								url = "http://"+url +"?time="+ new Date().getTime();
							}
						  
						  
						  intent.putExtra("url",url);
						  intent.putExtra("protocolId",jsonObject.getString("protocolId"));
						  intent.putExtra("protocolVersion",jsonObject.getString("protocolVersion"));
						  startActivity(intent);
					  }
				}
			}
			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
			}
		},false);
	}
	
	/**
	 * 商家必读
	 */
	private void getMerchantrequiredUpdate() {
		// Sets the red dot on the merchant-read icon when the server's updateTime differs from the
		// "merchantrequiredUpdate" preference and the app name is the branded one. It never writes
		// the preference; onItemClick case 15 stores it and clears the dot.
		HttpUtil httpUtil = new HttpUtil(getActivity(), Config.URL_MERCHANTREQUIRED_UPDATE, 
				Config.URL_MERCHANTREQUIRED_UPDATE);
		httpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject json, int key, int posTag)
					throws JSONException {
				if(json.getInt("result")==200){
					//判断是否有新内容更新
					int oldTime=(Integer)SPUtils.get(getActivity(),"merchantrequiredUpdate",-1);
					// The value is kept in the field so that a later tap on item 15 can store it.
					updateTime =json.getInt("updateTime");
					//有新的内容
					if(oldTime!=updateTime && "友店商户版".equals(getResources().getString(R.string.app_name))){
						//给小红点
						list.get(MERCHANT_REQUIRED_UPDATE_COUNT).isHasShowPoint = true;
						adapter.onDateChange(list);
					}

				}
			}
			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
			}
		},false);
	}

	private void addTextViewMaquee() {
		//没有网络 从本地缓存里取出url
		url = (String) SPUtils.get(getActivity(), "merchantRead","");
		HttpUtil httpUtil = new HttpUtil(context, Config.URL_GET_SYSTEM_NOTICE,
				"URL_GET_SYSTEM_NOTICE");
		httpUtil.setShouldCache();
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag)
					throws JSONException {
				//把获取的url存到本地
				if (!json.isNull("url")) {
					url = json.getString("url");
					SPUtils.put(getActivity(),"merchantRead",url);
				}
				if (json.getInt("result") == 200) {
					if (maqueeTextView == null) {
						maqueeTextView = (TextView) LayoutInflater.from(context)
								.inflate(R.layout.layout_lifecircle_fragment_textview, null);
						LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(context,37.0F));
						parent_linearlayout.addView(maqueeTextView, 0, lp);
					}
					maqueeTextView.setText(json.getString("content"));
					// Focus is requested on the notice line after its text is set.
					maqueeTextView.requestFocus();
				} else {
					parent_linearlayout.removeView(maqueeTextView);
                    maqueeTextView = null;
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {

			}
		}, false);
	}

	/**
	 * Position 0 is collect and position 1 is pay. Each runs only when its DialogWindow callback
	 * reports isStop false.
	 */
	private void initMenu() {
		final List<HorizontalBean> mList=new ArrayList<HorizontalBean>();
		mList.add(new HorizontalBean(R.drawable.money, "收钱"));
		mList.add(new HorizontalBean(R.drawable.icon_store_code, "付款"));
		MainAdapter mAdapter=new MainAdapter(getActivity(), mList);
		horizontalView.setAdapter(mAdapter);
		horizontalView.setListener(new HorizontalView.IHorizontalViewListener() {
			@Override
			public void onClick(int position,View v) {
				switch (position) {
					case 0:
						new DialogWindow(context, "3", new DialogWindow.IDialogWindow() {
							@Override
							public void callback(int type, boolean isStop) {
								if(!isStop){
									//收款
									//先访问检验接口
									HttpUtil httpUtil=new HttpUtil(context, Config.URL_CKECK_RECEIVABLESROLE, Config.URL_CKECK_RECEIVABLESROLE);
									httpUtil.send(new HttpInterface.HttpUtilListener() {
										@Override
										public void Operation(JSONObject json, int key, int posTag) throws JSONException {
											// Collection opens GetMoneyActivity with flag 7 when
											// the check returns 200, or when auth_stauts is 2 on
											// any other result. Any other status goes to gotoAuth
											// with the server message and the optional "type",
											// which defaults to 0.
											if(json.getInt("result")==200){
												Intent intent=new Intent(context,GetMoneyActivity.class);
												intent.putExtra("flag", 7);
												startActivity(intent);
											}else{
												int auth_status=json.getInt("auth_stauts");
												switch (auth_status) {
													case 2:
														Intent intent=new Intent(context,GetMoneyActivity.class);
														intent.putExtra("flag", 7);
														startActivity(intent);
														break;
													default:
														int type=0;
														if(!json.isNull("type")){
															type=json.getInt("type");
														}
														gotoAuth(json.getString("msg"),auth_status,type);
														break;
												}
											}
										}
										@Override
										public void ErrOperation(VolleyError error, int key, int posTag) {
										}
									});
								}
							}
						}, v);
					break;
					case 1:
						new DialogWindow(context, "2", new DialogWindow.IDialogWindow() {
							@Override
							public void callback(int type, boolean isStop) {
								if(!isStop){
									//直接跳转付款码
									startActivity(new Intent(context,StoreCodeActivity.class));
								}
							}
						}, v);
					break;
				}
			}
		});
	}

	//未通过收款校验时提示认证
	private void gotoAuth(String msg, final int auth_status, final  int realNameStatusType) {
		// Status 0 offers "立即认证", which opens authentication with type 1. Any other status offers
		// "查看认证", which passes the status and type to the real-name information screen. The left
		// button only closes the dialog.
		new DialogFactory().getDialog(getContext(), msg, "取消",
				auth_status==0? "立即认证":"查看认证",
				new DialogFactory.MDialogListener() {
					@Override
					public void leftbt(int key) {

					}
					@Override
					public void rightbt(int key) {
						if (auth_status==0) {
							//跳转实名认证
							Bundle bundle = new Bundle();
							bundle.putInt("type", 1);
							MyUtil.gotoActivity(getActivity(), LifeCircleAuthenticationActivity.class, bundle);
						} else {
							//查看认证
							Bundle bundle = new Bundle();
							bundle.putInt("realNameStatus", auth_status);
							bundle.putInt("authType", realNameStatusType);
							MyUtil.gotoActivity(getActivity(), RealNameInformationActivity.class, bundle);
						}
					}
				});
	}

	private LifeCircleFragmentOverViewAction lifeCircleFragmentOverViewAction;
	private void initTitle(){
		// The helper is given the fragment's root view, and the rest of the title setup styles the
		// inherited title bar.
		lifeCircleFragmentOverViewAction=new LifeCircleFragmentOverViewAction(context,view);
		titleTv.setText(getResources().getText(R.string.home_title));
		titleRel.setBackgroundColor(0xff3f454f);;
		titleTv.setTextColor(0xffffffff);
		messageIv.setVisibility(View.GONE);
		messageIv.setImageResource(R.drawable.icon_message_lifecircle);
		mPager.setPointLayoutVisable(false);
	}

	@Override
	protected void parseHomeDataJson(JSONObject json) throws JSONException {
		// Both amounts are cut to two decimals as strings, then parsed to float for the counting
		// text views; a non-numeric value would throw NumberFormatException.
		String today=MyUtil.getTwoPointNumber(json.getString("moneyByToday"));
		((AutoAddTextView)monthMoneyTv).setText2(Float.parseFloat(MyUtil.getTwoPointNumber(json.getString("moneyByMonth"))));
		((AutoAddTextView)todayMoneyTv).setText2(Float.parseFloat(today));
		if(getActivity()==null)return;
	}
	
	/**
	 * 检查生活圈状态
	 */
	private void getStatus() {
		HttpUtil httpUtil = new HttpUtil(context, Config.URL_CHECK_LIFE_CIRCLE_STATUS, "URL_CHECK_LIFE_CIRCLE_STATUS");
		httpUtil.setShouldCache();
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				// The refresh indicator is completed on both success and error, so a
				// pull-to-refresh always ends.
				mScrollView.onRefreshComplete();
				if (json.getInt("result") == 200) {
					JSONObject jsonObject = json.getJSONObject("data");
					boolean r = jsonObject.getInt("realNameStatus")==2;
					boolean b = jsonObject.getInt("bankBindStatus")==2;
					// "isCanAdvance" is true only when realNameStatus and bankBindStatus are both
					// 2. For example, 2 and 1 stores false.
					SPUtils.put(context, "isCanAdvance", ((r&&b) ? true : false));
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				mScrollView.onRefreshComplete();
			}
		}, false);
	}

	@Override
	protected void onRefresh() {
		getAilpayStatus();
		getStatus();
		addTextViewMaquee();
		lifeCircleFragmentOverViewAction.sendHttp(false);
		if((Integer)SPUtils.get(getActivity(), "role", -1)==0){
			getMerchantrequiredUpdate();
			addDialog();
		}
	}
	/**
	 * Stays at -1 until a merchant-read response arrives; while it is -1, item 15 opens the page
	 * but leaves the dot and the preference untouched.
	 */
	private int updateTime=-1;
	public static final int MERCHANT_REQUIRED_UPDATE_COUNT = 4;
	@Override
	protected void onItemClick(int type, View view) {
		switch (type) {
			case 2://数据
				startActivity(new Intent(context,DataSummaryActivity.class));
				break;
			case 10:
				startActivity(new Intent(context, LifeEvaluateListActivity.class));
				break;
			case 13:
				new DialogWindow(context, "5",
						new DialogWindow.IDialogWindow() {
							@Override
							public void callback(int type, boolean isStop) {
								if(!isStop) {
									startActivity(new Intent(context,
											MemberManager.class));
								}
							}
						}, view);
				break;
			 case 4://提现
				 new DialogWindow(context, "4",
						 new DialogWindow.IDialogWindow() {
							 @Override
							 public void callback(int type, boolean isStop) {
								 if(!isStop)
									 startActivity(new Intent(context, TixianHomePageActivity.class));
							 }
						 },view);
				 break;
			case 15:
				// With no address yet, the tap only re-requests the notice, and nothing opens on
				// this tap.
				if(url.equals("")){
					addTextViewMaquee();
				}else {
					Intent intent = new Intent(context, Html5.class);
					intent.putExtra("url",url);
					startActivity(intent);
					if(updateTime!=-1){
						//从Shared里取出时间,判断是否和这次的时间一致
						int oldTime=(Integer)SPUtils.get(getActivity(),"merchantrequiredUpdate",-1);
						// Example: stored -1 and server 5 shows the dot; this tap stores 5 and
						// hides it; the next check finds 5 == 5 and sets no dot.
						if(oldTime!=updateTime){
							//如果不一致,替换Share里的时间,取消小红点
							SPUtils.put(getActivity(),"merchantrequiredUpdate",updateTime);
							//取消小红点
							list.get(MERCHANT_REQUIRED_UPDATE_COUNT).isHasShowPoint = false;
							adapter.onDateChange(list);
						}
					}

				}
				break;
			case 17://拉客神器
				startActivity(new Intent(context, LaKeShenQiActivity.class));
				break;
			 case 16: // 门店管理
				 startActivity(new Intent(context,ShopManageActivity.class));
				 break;
			case 18://数据汇总
				startActivity(new Intent(context, CashierDataSummaryActivity.class));
				break;
			case 19://扫一扫核销
				startActivity(new Intent(context, ServiceCaptureActivity.class));
				break;
			case 20://商家动态
				startActivity(new Intent(context, MerchantTopActivity.class));
				break;
		}
	}
	
	@Override
	protected void dialogDismiss() {
		// Clears the drawables on lifeTv and resets isLoveLife, the same flag setGridView sets to
		// false.
		lifeTv.setCompoundDrawables(null, null, null, null);
		isLoveLife=false;
	}
	
	@Override
	protected void dialogselect() {
		// Hides the pager's page indicator and shows the arrow again, the same steps that
		// setGridView and initTitle perform.
		mPager.setPointLayoutVisable(false);
		view.findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Sets the "selectLifeCicle" flag whenever the fragment becomes visible again, matching
		// the value setGridView writes.
		if(!hidden) SPUtils.put(getActivity(), "selectLifeCicle", true);
		super.onHiddenChanged(hidden);
	}

}

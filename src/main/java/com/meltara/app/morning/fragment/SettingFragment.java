/*
 * Builds the personal settings screen: a title bar with a logout action, a user header filled from
 * a server request, and rows of CommonItem that each open another screen or run an action.
 * onCreateView creates the image loader, then calls init to find the views, initView to style the
 * title and rows and request user info, and setListener to wire the clicks. It then registers on
 * EventBus so that tag-10 events can replace the head image. The stored role_type and
 * selectLifeCicle values decide whether the cashier and speech rows show, and onHiddenChanged
 * checks them again each time the fragment is shown.
 */
package com.meltara.app.morning.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.DownLoadUtil;
import com.meltara.app.morning.EventbusBean;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.CashierMainActivity;
import com.meltara.app.morning.activity.IntroductionActivity;
import com.meltara.app.morning.activity.cashier.ManageCashierActivity;
import com.meltara.app.morning.activity.user.LifeCircleSuggestionActivity;
import com.meltara.app.morning.activity.user.NinePasswordActivity;
import com.meltara.app.morning.activity.user.PrintActivity;
import com.meltara.app.morning.activity.user.UserInformationActivity;
import com.meltara.app.morning.activity.user.UserSetActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.PrintUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.util.loadImage.ImageLoader;
import com.meltara.app.morning.view.CommonItem;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 * 
 **/
public class SettingFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "SettingFragment";
	private View view = null;
	private TitleBar mTitleBar;

	private CommonItem common_cashier, common_password, common_version,
			common_help, common_suggestion, common_phone, commonSpeech,commonPrint;
	private Context context;
	private ImageView img_head;
	private TextView tv_name;
	private DialogFactory mDialogFactory = new DialogFactory();
	private ImageLoader imageLoader;
	private PrintUtil printUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_setting, null);
		imageLoader = new ImageLoader(getContext());
		// Configured here, before the EventBus registration that leads to this loader's only use
		// in this class, onMessageEvent.
		imageLoader.REQUIRED_SIZE = 300;
		init();
		initView(view);
		setListener();
		// onCreateView can run again for the same fragment instance when its view is recreated,
		// and EventBus throws if a subscriber that is already registered registers again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}

	protected void init() {
		context = getActivity();
		mTitleBar = (TitleBar) view.findViewById(R.id.title);
		img_head = (ImageView) view.findViewById(R.id.img_head);
		tv_name = (TextView) view.findViewById(R.id.tv_username);
		common_cashier = (CommonItem) view.findViewById(R.id.common_cashier);
		common_password = (CommonItem) view.findViewById(R.id.common_password);
		common_version = (CommonItem) view.findViewById(R.id.common_version);
		common_help = (CommonItem) view.findViewById(R.id.common_help);
		common_suggestion = (CommonItem) view.findViewById(R.id.common_suggestion);
		common_phone = (CommonItem) view.findViewById(R.id.common_phone);
		commonSpeech = (CommonItem) view.findViewById(R.id.common_speech);
		// If the flag was never stored it counts as true, so the speech row shows. When that row
		// is hidden, the phone row is the last visible row, so its bottom divider is turned off.
		if( (Boolean) SPUtils.get(getActivity(), "selectLifeCicle", true)){
			commonSpeech.setVisibility(View.VISIBLE);
			common_phone.setBottomDividerVisable(true);
		}else{
			commonSpeech.setVisibility(View.GONE);
			common_phone.setBottomDividerVisable(false);
		}
		commonPrint = (CommonItem) view.findViewById(R.id.common_print);
		// initCommonItem, called later from initView, reads printUtil.printManager, so init must
		// run before initView.
		printUtil = new PrintUtil(getActivity());
		printUtil.destory();
	}

	private void initView(View mView) {
		mTitleBar.setTitleText("我");
		mTitleBar.setLeftVisibility(false);
		mTitleBar.setRightText("退出");
		// The right-hand text opens the logout confirmation dialog.
		mTitleBar.setRightListener(exitLoadListener);
		mTitleBar.setTitleBarGreenStyle(false);
		common_version.setRightTextString("版本号：" + MyUtil.getVerName(context));
		initCommonItem();

		// Any response whose result is not 200 is ignored, and errors are ignored too, so the name
		// and head image simply stay unset.
		HttpUtil httpUtil = new HttpUtil(context, Config.URL_USER_INFO,
				TAG);
		httpUtil.setShouldCache();
		httpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject result, int method, int tag)
					throws JSONException {
				if (result.getInt("result") != 200) {
					return;
				}
				JSONObject data = result.getJSONObject("data");
				// A JSON null that arrives as the text "null" is shown as an empty name.
				tv_name.setText(nullToEmpty(data.getString("username")));
				// The head image comes from the Universal Image Loader singleton here. The
				// imageLoader field is used only for EventBus updates.
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
						.displayImage(data.getString("headerpic"), img_head);
			}

			@Override
			public void ErrOperation(VolleyError volleyError, int method,
					int tag) {
			}
		}, false);
		// The back arrow is hidden by default and appears only when the fragment's arguments carry
		// showLeft == 1. Its listener, set in setListener, finishes the host activity.
		Bundle be = getArguments();
		if (be != null && be.getInt("showLeft") == 1) {
			mTitleBar.setLeftVisibility(true);
		}
	}

	private void setListener() {
		view.findViewById(R.id.common_cashier).setOnClickListener(this);
		view.findViewById(R.id.common_password).setOnClickListener(this);
		view.findViewById(R.id.common_version).setOnClickListener(this);
		view.findViewById(R.id.common_help).setOnClickListener(this);
		view.findViewById(R.id.common_suggestion).setOnClickListener(this);
		view.findViewById(R.id.common_phone).setOnClickListener(this);
		view.findViewById(R.id.layout_head).setOnClickListener(this);
		commonSpeech.setOnClickListener(this);
		commonPrint.setOnClickListener(this);
		mTitleBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * Runs on the main thread. Only tag 10 is handled, and its data must be a String, or the cast
	 * throws ClassCastException. All other tags are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventbusBean eventbusBean) {
		if (eventbusBean.getTag() == 10) {
			imageLoader.DisplayImage((String) eventbusBean.getData(), img_head);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_head:
			startActivity(new Intent(context, UserInformationActivity.class));
			break;
		case R.id.common_cashier:
			intent = new Intent(context, ManageCashierActivity.class);
			startActivity(intent);
			break;
		case R.id.common_password:
			startActivity(new Intent(context, NinePasswordActivity.class));
			break;
		case R.id.common_version:
			// The version row runs an update check, with false passed to getUpdate.
			DownLoadUtil.getInstance(context).getUpdate(false);
			break;
		case R.id.common_suggestion:
			startActivity(new Intent(context, LifeCircleSuggestionActivity.class));
			break;
		case R.id.common_phone:
			MyUtil.callPeople(context);
			break;
		case R.id.common_speech:
			intent = new Intent(context, UserSetActivity.class);
			startActivity(intent);
			break;
		case R.id.common_print:
			intent = new Intent(context, PrintActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void initCommonItem() {
		// If role_type is unset it reads as -1, and only role 1 can see the cashier layout. Even
		// for role 1, a stored selectLifeCicle of true hides it, though the row is still styled.
		int roleType = (int) SPUtils.get(context, "role_type", -1);
		if (roleType != 1) {
			view.findViewById(R.id.layout_cashier).setVisibility(View.GONE);
		} else {
			if((boolean) SPUtils.get(getActivity(), "selectLifeCicle", false)){
				view.findViewById(R.id.layout_cashier).setVisibility(View.GONE);
			}

			common_cashier.setLeftText("收银员管理", 16, 0xcc212121)
					.setRightImage(R.drawable.arrow_right_grey, 15, 10, 0)
					.setLeftImage(R.drawable.setting_cashier, 20, 20, 20)
					.setBottomDividerVisable(false);
		}

		common_password
				.setLeftText("手势密码", 16, 0xcc212121)
				.setRightImage(R.drawable.arrow_right_grey, 15, 10, 0)
				.setLeftImage(R.drawable.setting_password, 20, 20, 20);

		common_version.setLeftText("当前版本", 16, 0xcc212121)
				.setLeftImage(R.drawable.setting_version, 20, 20, 20)
				.setBottomDividerVisable(false);

		common_help.setLeftText("帮助中心", 16, 0xcc212121)
				.setRightImage(R.drawable.arrow_right_grey, 15, 10, 0)
				.setLeftImage(R.drawable.setting_help, 20, 20, 20);

		common_suggestion.setLeftText("意见反馈", 16, 0xcc212121)
				.setRightImage(R.drawable.arrow_right_grey, 15, 10, 0)
				.setLeftImage(R.drawable.suggestion, 20, 20, 20);

		common_phone.setLeftText("联系客服", 16, 0xcc212121)
				.setRightImage(R.drawable.arrow_right_grey, 15, 10, 0)
				.setLeftImage(R.drawable.setting_kefu, 20, 20, 20);
		
		commonSpeech.setLeftText("设置", 16, 0xcc212121)
		.setRightImage(R.drawable.arrow_right_grey, 15, 10, 0)
		.setLeftImage(R.drawable.icon_speech_setting, 20, 20, 20)
		.setBottomDividerVisable(false);
		
		// The print row appears only when PrintUtil exposes a non-null printManager. The speech
		// row then gets its divider back, because it is no longer the last row.
		if (printUtil.printManager != null) {
			commonSpeech.setBottomDividerVisable(true);
			commonPrint.setLeftText("打印设置", 16, 0xcc212121)
					.setRightImage(R.drawable.arrow_right_grey, 15, 10, 0)
					.setLeftImage(R.drawable.icon_print_set, 20, 20, 20);
			commonPrint.setBottomDividerVisable(false);
			commonPrint.setVisibility(View.VISIBLE);
		} else {
			commonPrint.setVisibility(View.GONE);
		}
	}

	/**
	 * Examples: null returns "", "null" returns "", and "abc" returns "abc".
	 */
	private String nullToEmpty(String str) {
		return str == null || str.equals("null") ? "" : str;
	}

	private View.OnClickListener exitLoadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new DialogFactory().getDialog(context, "确认退出登录？", "取消", "确定",
					new DialogFactory.MDialogListener() {

						@Override
						public void rightbt(int postion) {
							// The logout response and any errors are ignored. The steps below run
							// right away and do not wait for the request to finish.
							HttpUtil mHttpUtil = new HttpUtil(getActivity(),
									Config.URL_LOGIN_OUT,
									"URL_LOGIN_OUT");
							mHttpUtil.send(new HttpInterface.HttpUtilListener() {

								@Override
								public void Operation(JSONObject result,
										int method, int tag)
										throws JSONException {

								}

								@Override
								public void ErrOperation(
										VolleyError volleyError, int method,
										int tag) {

								}
							}, false);
							// Local data is cleared, the host activity and CashierMainActivity are
							// finished, and then IntroductionActivity is opened.
							MyUtil.exitLoadData(getActivity());
							getActivity().finish();
							AppManager.getAppManager().finishActivity(
									CashierMainActivity.class);
							startActivity(new Intent(getActivity(),
									IntroductionActivity.class));
						}

						@Override
						public void leftbt(int postion) {
						}

					});
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		// This runs only when the fragment becomes visible again. If selectLifeCicle is true, the
		// cashier layout is hidden whatever the role. If it is false, the layout is shown only for
		// role 1 and otherwise left as it was.
		if(!hidden){
			if( (Boolean) SPUtils.get(getActivity(), "selectLifeCicle", true)){
				commonSpeech.setVisibility(View.VISIBLE);
				common_phone.setBottomDividerVisable(true);
				view.findViewById(R.id.layout_cashier).setVisibility(View.GONE);
			}else{
				commonSpeech.setVisibility(View.GONE);
				common_phone.setBottomDividerVisable(false);
				int roleType = (int) SPUtils.get(context, "role_type", -1);
				if (roleType == 1) {
					view.findViewById(R.id.layout_cashier).setVisibility(View.VISIBLE);
				}
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreateView, so events stop reaching this fragment
		// once it is destroyed.
		EventBus.getDefault().unregister(this);
	}

}

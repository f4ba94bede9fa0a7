/*
 * Runs the withdrawal-account screen. It shows the user's profile and earnings, their real-name
 * and bank-binding status, and entry rows for bank cards, withdrawing and the withdrawal history.
 * Each resume and each pull-to-refresh calls sendHttp, which fires two independent requests. The
 * first fills the profile and earnings text. The second updates the shared status fields and
 * redraws the badge and bank label. The click handlers branch on those fields, so until the status
 * request succeeds they act on the initial values. A full-screen overlay, with a circular hole cut
 * around the verification badge, prompts the user to verify.
 */
package com.meltara.app.morning.activity.realname;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.advance.AdvanceActivity;
import com.meltara.app.morning.activity.advance.AdvanceRecordActivity;
import com.meltara.app.morning.activity.bank.BankCardActivity;
import com.meltara.app.morning.activity.life.LifeCircleAuthenticationActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.ScreenUtils;
import com.meltara.app.morning.view.CommonItem;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.DigHoleView;

import org.json.JSONException;
import org.json.JSONObject;

public class TixianHomePageActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_head, pingan_logo;

	private TextView tv_phone, tv_name, tv_renzheng, tv_money, tv_today;
	private CommonItem yinhangkaCommonItem, tixianCommonItem, jiluCommonItem;
	/**
	 * Both status fields use codes 0 to 3, as listed in onClick. The initial -1 matches no badge
	 * branch, so the badge stays blank until the status request succeeds, and a bank-card tap
	 * shows the failure image.
	 */
	private int bankBindStatus = 0, realNameStatus = -1;
	/**
	 * Stays 1 unless the status response carries a non-null value. It is forwarded as "authType"
	 * to the information screen.
	 */
	private int realNameStatusType = 1;

	private PullToRefreshScrollView mScrollview, pullToRefreshScrollView;
	private DigHoleView digHoleView;
	private ImageView infoImageView;
	private View overView;

	public TixianHomePageActivity() {
		super(R.layout.activity_life_circle);
	}

	@Override
	protected void init() {

		mDialogFactory = new DialogFactory();

		mScrollview = (PullToRefreshScrollView) findViewById(R.id.myaccount_scrollview);
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_money = (TextView) findViewById(R.id.tv_money);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_renzheng = (TextView) findViewById(R.id.tv_renzheng);
		img_head = (ImageView) findViewById(R.id.img_head);

		yinhangkaCommonItem = (CommonItem) findViewById(R.id.yinhangkaCommonItem);
		tixianCommonItem = (CommonItem) findViewById(R.id.tixianCommonItem);
		jiluCommonItem = (CommonItem) findViewById(R.id.jiluCommonItem);

		pingan_logo = (ImageView) findViewById(R.id.pingan_logo);
		pingan_logo.setImageBitmap(MyUtil.getAssetsBitmap(this,
				R.string.pingan_logo));

		// 添加遮盖层
		FrameLayout contentFrameLayout = (FrameLayout) findViewById(android.R.id.content);
		// The overlay is inflated with no parent and added last to the content frame, so it draws
		// above the screen. It stays GONE until setOverViewVisable shows it.
		overView = LayoutInflater.from(mContext).inflate(R.layout.layout_overview_tixian, null);
		overView.setVisibility(View.GONE);
		contentFrameLayout.addView(overView);
		digHoleView = (DigHoleView) overView.findViewById(R.id.digholeView);
		infoImageView = (ImageView) overView.findViewById(R.id.infoImageView);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("提现账户");
		mTitleBar.setTitleBarBackground(0xfffafafa);

		yinhangkaCommonItem
				.setLeftText("银行卡", 16, 0xff2b2b2b)
				.setLeftImage(R.drawable.life_jiaoyi, 28, 28,
						20)
				.setRightImage(R.drawable.arrow_right_grey, 15, 10, 10)
				.setBottomDividerVisable(false).setPaddingg(0, 16, 0, 16)
				.setHeight(50).setClickColorChange(true);
		tixianCommonItem
				.setLeftText("我要提现", 16, 0xff2b2b2b)
				.setLeftImage(R.drawable.icon_advance, 28, 28,
						20)
				.setRightImage(R.drawable.arrow_right_grey, 15, 10, 10)
				.setBottomDividerVisable(false).setPaddingg(0, 16, 0, 16)
				.setHeight(50).setClickColorChange(true);

		jiluCommonItem
				.setLeftText("提现记录", 16, 0xff2b2b2b)
				.setRightImage(R.drawable.arrow_right_grey, 15, 10, 10)
				.setLeftImage(R.drawable.icon_tixian_jilu, 28, 28,
						20).setPaddingg(0, 16, 0, 16).setHeight(50)
				.setClickColorChange(true);

		// 顶部刷新
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.myaccount_scrollview);
		// Supplies two asset bitmaps as the pull header's loading images, both read from the asset
		// names held in string resources.
		pullToRefreshScrollView.setHeadLoadingImage(
				MyUtil.getAssetsBitmap(this, R.string.listview_header1),
				MyUtil.getAssetsBitmap(this, R.string.listview_header2));

	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {

		findViewById(R.id.layout_renzheng).setOnClickListener(this);
		yinhangkaCommonItem.setOnClickListener(this);
		tixianCommonItem.setOnClickListener(this);
		jiluCommonItem.setOnClickListener(this);

		// A pull calls sendHttp(false), so no loading indicator appears. Either request's callback
		// ends the refresh animation.
		mScrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						sendHttp(false);
					}
				});


		// This listener is never removed, so the hole is recomputed on every layout pass, for
		// example after the badge text changes width. Example: a 120x40 badge at screen (600, 300)
		// with a 60 px status bar gives centre (660, 260) and radius 60. The status-bar height is
		// subtracted to turn screen coordinates into the overlay's coordinates.
		tv_renzheng.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int width = tv_renzheng.getWidth();
						int height =tv_renzheng.getHeight();
						int location[] = new int[2];
						tv_renzheng.getLocationOnScreen(location);

						digHoleView.digCircle(location[0] + width / 2,
								location[1] + height / 2-ScreenUtils.getStatusHeight(mContext), width / 2);

					}
				});

		overView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing 0 forces the non-dialog branch, so the overlay is always hidden. It is
				// set INVISIBLE rather than GONE, and its image is reset to the unverified one.
				setOverViewVisable(View.INVISIBLE,0);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_renzheng:
			// 0 未认证 1认证中 2认证成功 3认证失败
			if (realNameStatus == 0) {
				// 未认证
				Bundle bundleRuleDirection = new Bundle();
				bundleRuleDirection.putInt("type", 1);
				gotoActivity(LifeCircleAuthenticationActivity.class,
						bundleRuleDirection);

			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("realNameStatus", realNameStatus);
				bundle.putInt("authType", realNameStatusType);
				gotoActivity(RealNameInformationActivity.class, bundle);
			}
			break;
		case R.id.yinhangkaCommonItem:

			// 1、需要判断实名认证
			if (realNameStatus == 2) {// 已认证跳到银行卡列表页

				Bundle bundleBank = new Bundle();
				bundleBank.putInt("bankBindStatus", bankBindStatus);
				gotoActivity(BankCardActivity.class, bundleBank);

			}else{

				setOverViewVisable(View.VISIBLE, realNameStatus);
		}

			break;
		case R.id.tixianCommonItem:
			// When both statuses are 2, the activity starts and neither branch below matches. When
			// verification is done but the card is not bound, the dialog explains why nothing
			// opened.
			if (realNameStatus == 2 && 2 == bankBindStatus) {
				// 进入提现页面
				Intent intent = new Intent(mContext, AdvanceActivity.class);
				startActivity(intent);
			}
			if (realNameStatus != 2) {
				setOverViewVisable(View.VISIBLE,realNameStatus);

			} else if (bankBindStatus != 2) {
				mDialogFactory.getDialog(mContext, "绑定银行卡成功后才可进行提现操作！",
						"确定", null);
			}
			break;
		case R.id.jiluCommonItem:
			// 需要跳转提现历史
			Intent jiluIntent = new Intent(mContext,
					AdvanceRecordActivity.class);
			startActivity(jiluIntent);
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the two requests back to back and does not wait between them. Each callback calls
	 * onRefreshComplete, so whichever finishes first ends the refresh. Response caching is enabled
	 * only on the profile request.
	 */
	private void sendHttp(boolean isShowLoad) {
		HttpUtil mHttpUtil = new HttpUtil(mContext,
				Config.URL_LIFECIRCLE_HOMEPAGE, TAG);
		// 缓存
		mHttpUtil.setShouldCache();
		HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag)
					throws JSONException {
				// A result of 200 means success; any other code shows the server's msg as a toast.
				// If a field is missing, getString throws. The remaining fields are then not set,
				// and this callback's onRefreshComplete is skipped.
				if (json.getInt("result") == 200) {
					JSONObject object = json.getJSONObject("data");

					// head logo
					ImageLoader.getInstance().displayImage(
							object.getString("logo"), img_head);

					tv_name.setText(object.getString("userName"));

					tv_phone.setText(object.getString("phone"));

					// 获取今天的收益
					String todayMoney = object.getString("todaySum");
					tv_today.setText(MyUtil.getTwoPointNumber(todayMoney));

					// 获取累计收益
					String totalMoney = object.getString("totalMoney");
					tv_money.setText(MyUtil.getTwoPointNumber(totalMoney));

				} else {
					String msg = json.getString("msg");
					MyUtil.showToast(mContext, msg, 1);
				}

				mScrollview.onRefreshComplete();
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				mScrollview.onRefreshComplete();
			}
		};
		mHttpUtil.send(listener, isShowLoad);

		HttpUtil util = new HttpUtil(mContext,
				Config.URL_CHECK_LIFE_CIRCLE_STATUS,
				"URL_CHECK_LIFE_CIRCLE_STATUS");
		HttpInterface.HttpUtilListener listener2 = new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag)
					throws JSONException {
				if (json.getInt("result") == 200) {
					JSONObject obj = json.getJSONObject("data");

					// The isNull check keeps the previous type when the key is absent or null.
					// realNameStatus and bankBindStatus are required. If bankBindStatus is
					// missing, realNameStatus is already updated but the badge is not redrawn.
					if (!obj.isNull("realNameStatusType")) {
						realNameStatusType = obj.getInt("realNameStatusType");
					}
					realNameStatus = obj.getInt("realNameStatus");
					bankBindStatus = obj.getInt("bankBindStatus");

					setBangdingText();
				} else {
					String msg = json.getString("msg");
					MyUtil.showToast(mContext, msg, 1);
				}

				mScrollview.onRefreshComplete();

			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				mScrollview.onRefreshComplete();

			}
		};
		util.send(listener2, isShowLoad);
	}

	/**
	 * 设置实名认证状态和是否绑定银行卡文字
	 */
	private void setBangdingText() {
		// For a status outside 0 to 3, borderColor stays 0, which is fully transparent, and the
		// text stays empty. The text variable is reused below. If the bank status is out of range,
		// the bank row repeats the verification text, for example "已认证" when realNameStatus is 2.
		int borderColor = 0;
		String text = "";
		// 0 未认证 1认证中 2认证成功 3认证失败
		if (realNameStatus == 0) {
			borderColor = 0xff979797;
			text = "未认证";
		} else if (realNameStatus == 1) {
			borderColor = 0xffff984c;
			text = "认证中";
		} else if (realNameStatus == 2) {
			borderColor = 0xff50b25c;
			text = "已认证";
		} else if (realNameStatus == 3) {
			borderColor = 0xfff73947;
			text = "认证失败";
		}
		GradientDrawable gradientDrawable = new GradientDrawable();
		// A radius this large rounds the badge into a pill at typical text heights. The stroke is
		// 1 px, in the same colour as the text.
		gradientDrawable.setCornerRadius(100);//实名认证小框设置
		gradientDrawable.setStroke(1,  borderColor);
		gradientDrawable.setColor(Color.TRANSPARENT);
		tv_renzheng.setTextColor(borderColor);
		tv_renzheng.setBackgroundDrawable(gradientDrawable);
		tv_renzheng.setText(text);

		if (bankBindStatus == 0) {
			text = "未绑定";
		} else if (bankBindStatus == 1) {
			text = "绑定中";
		} else if (bankBindStatus == 2) {
			text = "绑定成功";
		} else if (bankBindStatus == 3) {
			text = "绑定失败";
		}

		yinhangkaCommonItem.setRightText(text, 15, 0xff767676);

	}

	/**
	 * 设置遮盖层显示状态
	 */
	private void setOverViewVisable(int visibility,int realNameStatus) {
		// The parameter shadows the field of the same name. Status 1 only shows the pending dialog
		// and leaves the overlay unchanged. For any other status the visibility is applied, and
		// the image depends on the status. A status of 0 shows the verification prompt. Every
		// other value, such as 3 or -1, shows the failure image.
		if (realNameStatus == 1) {//待审核
			mDialogFactory
					.getDialog(mContext, "实名认证审核中，请等待审核通过后在进行操作！", "确定", null);
		} else {
			overView.setVisibility(visibility);
			if (realNameStatus==0){
				infoImageView.setImageResource(R.drawable.overview_renzheng);
			}else{
				infoImageView.setImageResource(R.drawable.overview_renzhen_shibai);
		}
	}

	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so returning from the verification or bank screens picks up the
		// new status. The requests are issued before super.onResume runs.
		sendHttp(false);
		super.onResume();
	}

}

/*
 * Shows merchant activity: a vertically scrolling feed and a ranking of at most five merchants,
 * both filled from one server request made in init. initView starts a timer that keeps calling the
 * feed's scroller. httpOperation fills the feed and styles each ranking row by position, or shows
 * the server message in a dialog that closes the screen. onDestroy stops the timer.
 */
package com.meltara.app.morning.activity.merchant;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.member.MemberManager;
import com.meltara.app.morning.activity.merchant.model.MerchantRank;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.DialogWindow;
import com.meltara.app.morning.view.VerticalScrollerLayout;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 商家动态
 */
public class MerchantTopActivity extends BaseActivity {
	@InjectView(R.id.merchant_scroll)
	VerticalScrollerLayout merchantScroll;
	@InjectView(R.id.merchant_ranking_list)
	LinearLayout merchantRankingList;
	@InjectView(R.id.merchant_ranking_rule)
	TextView merchantRankingRule;
	@InjectView(R.id.go_to_member)
	TextView goToMember;

	private Handler handler;

	public MerchantTopActivity() {
		super(R.layout.activity_merchant_top);
	}

	@Override
	protected void init() {
		ButterKnife.inject(this);
		mTitleBar.setTitleText("商家动态");
		postHttp(Config.URL_MERCHANT_TOP, 0, true);
	}

	@Override
	protected void initView() {
		// Each message restarts the scroller and queues the next one 1.5 s later, so after the
		// first 2 s delay the feed advances every 1.5 s until onDestroy clears the queue.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				merchantScroll.startScroller();
				handler.sendEmptyMessageDelayed(100, 1500);
				return false;
			}
		});
		handler.sendEmptyMessageDelayed(100, 2000);

		viewDrawableLeft(merchantRankingRule, R.drawable.icon_green_question, 13, 13);

	}

	@Override
	protected void httpOperation(JSONObject result, int key, int posTag) throws JSONException {
		if (result.getInt("result") == 200) {
			Gson gson = new Gson();
			// Gson maps the whole reply onto MerchantRank, which supplies the feed entries and the
			// ranked names.
			MerchantRank memberRecharge = gson.fromJson(result.toString(), MerchantRank.class);
			merchantScroll.initData(memberRecharge.getDynamicList());

			// The server list may be shorter or longer than five; only the first min(size, 5)
			// child rows already in the layout are filled.
			int count = Math.min(memberRecharge.getRankList().size(), 5);
			for (int i = 0; i < count; i++) {
				View view = merchantRankingList.getChildAt(i);
				TextView name = (TextView) view.findViewById(R.id.merchant_ranking_name);
				name.setText(memberRecharge.getRankList().get(i));

				TextView num = (TextView) view.findViewById(R.id.merchant_ranking_index);
				// Ranks are shown as two digits: index 0 gives 01 and index 4 gives 05.
				num.setText(String.format("%02d", i + 1));

				ImageView imageView = (ImageView) view.findViewById(R.id.top_img);
				// The first three rows get the red name background and the rest the dark one. Only
				// those three also get a medal image and their own number color.
				if (i < 3) {
					name.setBackgroundResource(R.drawable.merchant_top_redbg);
				} else {
					name.setBackgroundResource(R.drawable.merchant_top_drakbg);
				}

				if (i == 0) {
					num.setTextColor(0xFFFA3137);
					imageView.setImageResource(R.drawable.top_1);
				} else if (i == 1) {
					num.setTextColor(0xFFFA8500);
					imageView.setImageResource(R.drawable.top_2);
				} else if (i == 2) {
					num.setTextColor(0xFFFCE24B);
					imageView.setImageResource(R.drawable.top_3);
				} else {
					num.setTextColor(0xFFB6B7B8);
				}
			}
		} else {
			// The dialog cannot be cancelled, so the screen only closes through the left button,
			// which calls finish.
			new DialogFactory().getDialog(mContext, result.getString("msg"), "确定", "", new DialogFactory.MDialogListener() {
				@Override
				public void leftbt(int key) {
					finish();
				}

				@Override
				public void rightbt(int key) {

				}
			}).setCancelable(false);
		}
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes all queued scroll messages so the timer loop stops with the activity.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@OnClick({R.id.merchant_ranking_rule, R.id.go_to_member})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.merchant_ranking_rule:
				// Shows the ranking rules in a dialog with no listener.
				new DialogFactory().getDialog(mContext,
						"生活圈商家排行榜，每周更新一次。其排行名次按商户的被充值总金额计算，即商家收到的充值款越多，代表其会员运营能力越优秀，排名将越高。", "确定", "", null);
				break;
			case R.id.go_to_member:
				// The window is given type 5 and the goToMember view. Its callback opens member
				// management only when isStop is false.
				DialogWindow dialogWindow = new DialogWindow(mContext, "5", new DialogWindow.IDialogWindow() {
					@Override
					public void callback(int type, boolean isStop) {
						if (!isStop) {//跳转到会员管理界面
							startActivity(new Intent(mContext, MemberManager.class));
						}
					}
				}, goToMember);
				break;
		}
	}
}

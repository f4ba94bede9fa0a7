/*
 * Runs a slide-down summary panel on a home screen. Tapping the down arrow registers a broadcast
 * receiver and slides the panel in. When the slide ends, it loads today's and yesterday's figures
 * into a four-cell grid and the latest orders into a list. While the panel is open, each order
 * broadcast adds a row, flies its amount to a grid cell and adds it to that cell's total. Tapping
 * the up arrow unregisters the receiver and slides the panel out. A one-time hint circling the up
 * arrow is kept dismissed through shared preferences.
 */
package com.meltara.app.morning.fragment.other;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.Manifest;
import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.MainDataAdapter;
import com.meltara.app.morning.bean.MainDataData;
import com.meltara.app.morning.http.HttpInterface.HttpUtilListener;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.util.ScreenUtils;
import com.meltara.app.morning.view.DigHoleView;
import com.meltara.app.morning.view.LifeCirlceFragmentAnimView;
import com.meltara.app.morning.view.LifeCirlceFragmentAnimView.AnimationEndListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both arrows and owns no layout of its own; it works on views
 * found inside the view given to the constructor.
 */
public class LifeCircleFragmentOverViewAction implements OnClickListener {
	private ImageView img_arrow_down;
	private ImageView img_arrow_up;
	private FrameLayout overView1;
	private Animation inAnimation;
	private Animation outAnimation;
	private Context context;
	private OrderReceiver orderReceiver;
	private IntentFilter intentFilter;
	/**
	 * True from registering orderReceiver on the down arrow until unregistering it, so onDestroy
	 * unregisters at most once.
	 */
	private boolean isRegister;
	/**
	 * Holds the order rows, newest at index 0.
	 */
	private LinearLayout laout_container;
	// 第一页
	private View view1;
	private GridView gridView;
	/**
	 * Filled from grid cells 0 and 1 after the grid is laid out, and null until then.
	 * OrderReceiver uses them as the targets of the flying amount and skips the animation while
	 * they are null.
	 */
	private TextView todayTextView;
	private TextView memberTextView;
	private MainDataAdapter adapter;
	private List<MainDataData> mainDataList;
	private LifeCirlceFragmentAnimView animationView;
	private DigHoleView digHoleView;
	private ImageView img_yindao;
	/**
	 * Preference key whose true value means the hint overlay has already been dismissed.
	 */
	private static final String SP_TAG = "lifecircleOverView_acs02";
	/**
	 * setHideViewVisable shows layout_hide when the list has rows and layout_hide2 when it is
	 * empty, never both.
	 */
	private View layout_hide;
	private View layout_hide2;

	@SuppressLint({ "InflateParams", "InlinedApi" })
	public LifeCircleFragmentOverViewAction(Context context, View view) {
		// Any role other than 0, including the default -1 when none is stored, hides the down
		// arrow, so the panel cannot be opened. init finds the same view again, and the GONE
		// visibility stays on it.
		int role = (int) SPUtils.get(context, "role", -1);
		if (role != 0) {
			img_arrow_down = (ImageView) view.findViewById(R.id.img_arrow);
			img_arrow_down.setVisibility(View.GONE);
		}
		// init must run first, because setListener needs both arrows already found.
		init(context, view);
		initView();
		setListener();
	}

	private void init(Context context, View view) {
		this.context = context;
		orderReceiver = new OrderReceiver();
		intentFilter = new IntentFilter("OrderReceiver");
		inAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_top_in_400);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_top_out_400);
		overView1 = (FrameLayout) view.findViewById(R.id.overView1);
		img_arrow_up = (ImageView) view.findViewById(R.id.img_up);
		img_arrow_down = (ImageView) view.findViewById(R.id.img_arrow);
		animationView = (LifeCirlceFragmentAnimView) view.findViewById(R.id.animationView);
		digHoleView = (DigHoleView) view.findViewById(R.id.digholeView);
		img_yindao = (ImageView) view.findViewById(R.id.img_yindao);

		// 第一页
		view1 = LayoutInflater.from(context).inflate(R.layout.layout_main_overview1, null);
		laout_container = (LinearLayout) view1.findViewById(R.id.listview);
		gridView = (GridView) view1.findViewById(R.id.gridView);
		layout_hide = view1.findViewById(R.id.layout_hide);
		layout_hide2 = view1.findViewById(R.id.layout_hide2);
		overView1.addView(view1);
		mainDataList = new ArrayList<MainDataData>();
		// Cell order is fixed: 0 is today's total, 1 the member total, 2 yesterday's amount and 3
		// yesterday's rank. Every later update indexes into this list and then calls
		// notifyDataSetChanged.
		mainDataList.add(new MainDataData("0", 1));
		mainDataList.add(new MainDataData("0", 2));
		mainDataList.add(new MainDataData("0", 3));
		mainDataList.add(new MainDataData("0", 4));
		adapter = new MainDataAdapter(context, mainDataList);
		gridView.setAdapter(adapter);
	}

	private void initView() {

	}

	/**
	 * Sends two independent requests and passes flag through to both. A non-200 result shows the
	 * server's msg as a toast. A failed request leaves the cells unchanged.
	 */
	public void sendHttp(boolean flag) {
		// 统计
		HttpUtil httpUtil = new HttpUtil(context, Config.URL_ACCOUNT_TODAY_INFO,
				"URL_ACCOUNT_TODAY_INFO");
		httpUtil.send(new HttpUtilListener() {

			@Override
			public void Operation(JSONObject response, int position, int HttpTag) throws JSONException {
				int result = response.getInt("result");
				if (result == 200) {
					mainDataList.get(0).number = response.getString("todayMoney");
					mainDataList.get(1).number = response.getString("memberMoney");
					adapter.notifyDataSetChanged();
				} else {
					MyUtil.showToast(context, response.getString("msg"), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int position, int HttpTag) {

			}
		}, flag);
		HttpUtil httpUtil2 = new HttpUtil(context, Config.URL_ACCOUNT_YESTERDAY_INFO,
				"URL_ACCOUNT_YESTERDAY_INFO");
		httpUtil2.send(new HttpUtilListener() {

			@Override
			public void Operation(JSONObject response, int position, int HttpTag) throws JSONException {
				int result = response.getInt("result");
				if (result == 200) {
					mainDataList.get(2).number = MyUtil.getTwoPointNumber(response
							.getString("yesterdayMoney"));
					// The rank is animated instead of set directly. For example, "35%" becomes 35,
					// and over 400 ms each frame writes getTwoPointNumber of the current value
					// plus "%" into cell 3.
					int rank = Integer.parseInt(response.getString("yesterdayRank").replace("%", ""));
					ValueAnimator anim = ValueAnimator.ofFloat(0, rank * 1.0f);
					anim.setDuration(400);
					anim.addUpdateListener(new AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							mainDataList.get(3).number = MyUtil.getTwoPointNumber(animation
									.getAnimatedValue())
									+ "%";
							adapter.notifyDataSetChanged();
						}
					});
					anim.start();
					// Refreshes cell 2 at once; cell 3 is refreshed by each animation frame.
					adapter.notifyDataSetChanged();
				} else {
					MyUtil.showToast(context, response.getString("msg"), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int position, int HttpTag) {

			}
		}, flag);
	}

	/**
	 * On success, replaces every row with the server's orders, which also drops rows added by
	 * broadcasts during the slide-in.
	 */
	private void getOrderList() {
		// 最新订单
		HttpUtil httpUtil3 = new HttpUtil(context, Config.URL_ORDER_LISTBYTIME,
				"URL_LIFE_CIRCLE_ORDER_LIST");
		httpUtil3.add("dateType", "5");
		httpUtil3.send(new HttpUtilListener() {

			@Override
			public void Operation(JSONObject response, int position, int HttpTag) throws JSONException {
				int result = response.getInt("result");
				if (result == 200) {
					laout_container.removeAllViews();
					JSONArray jsonArray = response.getJSONArray("data");
					int length = jsonArray.length();
					// Walks backwards while resloveJson inserts at index 0, so the server order is
					// kept. For [A, B, C], C goes in first, then B above it, then A, giving A, B,
					// C.
					for (int i = length - 1; i >= 0; i--) {
						resloveJson(jsonArray, i);
					}
					// Also called from ErrOperation, so the empty-state view is correct even when
					// the request fails.
					setHideViewVisable();
				} else {
					MyUtil.showToast(context, response.getString("msg"), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int position, int HttpTag) {
				setHideViewVisable();
			}
		}, false);
	}

	private void setHideViewVisable() {
		if (laout_container.getChildCount() == 0) {
			layout_hide.setVisibility(View.GONE);
			layout_hide2.setVisibility(View.VISIBLE);
		} else {
			layout_hide.setVisibility(View.VISIBLE);
			layout_hide2.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads money, status, time and type from element i. A missing key or a non-integer type
	 * throws JSONException, which propagates to Operation.
	 */
	private void resloveJson(JSONArray jsonArray, int i) throws JSONException {
		JSONObject childObject = jsonArray.getJSONObject(i);
		String orderPrice = childObject.getString("money");
		String status = childObject.getString("status");
		String time = childObject.getString("time");
		int orderType = childObject.getInt("type");

		View view = LayoutInflater.from(context).inflate(R.layout.overview_listview_item, null);
		TextView tv_time = (TextView) view.findViewById(R.id.time);
		TextView tv_name = (TextView) view.findViewById(R.id.name);
		TextView tv_status = (TextView) view.findViewById(R.id.status);
		TextView tv_money = (TextView) view.findViewById(R.id.money);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		tv_time.setText(MyUtil.getFormatTime(time, " HH:mm:ss"));
		tv_status.setText(status);
		tv_money.setText(orderPrice);

		// Types 1 to 3 each get their own icon and label; any other value gets the default icon.
		switch (orderType) {
		case 1:
			img.setImageResource(R.drawable.icon_public);
			tv_name.setText("用户付款");
			break;
		case 2:
			img.setImageResource(R.drawable.icon_member_consume);
			tv_name.setText("会员消费");
			break;
		case 3:
			img.setImageResource(R.drawable.icon_member_recharge);
			tv_name.setText("会员充值");
			break;
		default:
			img.setImageResource(R.drawable.icon_book_default);
			tv_name.setText("其他");
			break;
		}
		// Inserts at the top of the list.
		laout_container.addView(view, 0);
	}

	private void setListener() {
		img_arrow_down.setOnClickListener(this);
		img_arrow_up.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_up:
			// Cell 3 is reset while the panel is hidden; the next open animates it again from 0.
			mainDataList.get(3).number = "0.00%";
			adapter.notifyDataSetChanged();
			// Unregistering first means no order broadcast adds rows or changes totals after the
			// panel is closed.
			context.unregisterReceiver(orderReceiver);
			isRegister = false;
			overView1.setVisibility(View.GONE);
			img_arrow_up.setVisibility(View.GONE);
			overView1.startAnimation(outAnimation);
			break;
		case R.id.img_arrow:
			// Only senders holding the app's signature permission (its own push receiver) reach it.
			context.registerReceiver(orderReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
			isRegister = true;
			overView1.setVisibility(View.VISIBLE);
			img_arrow_up.setVisibility(View.VISIBLE);
			inAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Loading waits for the slide-in to end, then runs the stats request, the
					// order list request and the hint check.
					sendHttp(false);
					getOrderList();
					setOverView();

					// removeOnGlobalLayoutListener exists only from Jelly Bean on. Older systems
					// wait a fixed 200 ms for the grid to lay out instead.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						gridView.getViewTreeObserver().addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@SuppressWarnings("deprecation")
									@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
									@Override
									public void onGlobalLayout() {
										todayTextView = (TextView) gridView.getChildAt(0).findViewById(
												R.id.numberTextView);
										memberTextView = (TextView) gridView.getChildAt(1).findViewById(
												R.id.numberTextView);
										// Removed after the first layout pass, so the two text
										// views are captured once per opening.
										gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									}
								});
					} else {
						gridView.postDelayed(new Runnable() {
							@Override
							public void run() {
								todayTextView = (TextView) gridView.getChildAt(0).findViewById(
										R.id.numberTextView);
								memberTextView = (TextView) gridView.getChildAt(1).findViewById(
										R.id.numberTextView);
							}
						}, 200);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			overView1.startAnimation(inAnimation);
			break;
		default:
			break;
		}
	}

	/** Releases the receiver of a panel still open when the home page's view is destroyed. */
	public void onDestroy() {
		if (isRegister) {
			context.unregisterReceiver(orderReceiver);
			isRegister = false;
		}
	}

	/**
	 * Posted so the up arrow has been measured and placed before its size and window position are
	 * read.
	 */
	private void setOverView() {
		img_arrow_up.post(new Runnable() {
			@Override
			public void run() {
				boolean flag = (boolean) SPUtils.get(context, SP_TAG, false);
				if (!flag) {
					digHoleView.setVisibility(View.VISIBLE);
					img_yindao.setVisibility(View.VISIBLE);
					int[] location = new int[2];
					img_arrow_up.getLocationInWindow(location);
					int height = img_arrow_up.getHeight();
					int width = img_arrow_up.getWidth();
					// The hole is centred on the arrow and raised by the status bar height, with a
					// radius 20 px larger than half the arrow's width. For example, an arrow at
					// window (500, 300), sized 60x60, with a 50 px status bar gives centre (530,
					// 280) and radius 50.
					digHoleView.digCircle(location[0] + width / 2, location[1] + height / 2
							- ScreenUtils.getStatusHeight(context), width / 2 + 20);
					digHoleView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							digHoleView.setVisibility(View.GONE);
							img_yindao.setVisibility(View.GONE);
							// Stores true so the hint is never shown again on later openings.
							SPUtils.put(context, SP_TAG, true);
						}
					});
				}
			}
		});
	}

	/**
	 * A non-static inner class, so it reads and changes the panel's list, grid data and text
	 * views. onReceive creates a second instance only to carry one order's fields.
	 */
	public class OrderReceiver extends BroadcastReceiver {
		public static final String TAG = "OrderReceiver";
		private String orderPrice;
		private String status;
		private String time;
		private int orderType;

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The "extras" string must be JSON with orderPrice, status, time and orderType. If
				// any is missing, the exception is caught and logged, and no row is added.
				JSONObject jsonObject = new JSONObject(intent.getStringExtra("extras"));
				final OrderReceiver order = new OrderReceiver();
				order.orderPrice = jsonObject.getString("orderPrice");
				order.status = jsonObject.getString("status");
				order.time = jsonObject.getString("time");
				order.orderType = jsonObject.getInt("orderType");

				// The row is added at once. The animation is posted so that the new row is laid
				// out before its money text is located.
				order.addView(context);

				laout_container.post(new Runnable() {
					@Override
					public void run() {
						View firstItem = laout_container.getChildAt(0);
						if (firstItem != null) {
							int[] endlocation = new int[2];
							int[] startlocation = new int[2];
							// When getLocation returns false, the row still appears but no total
							// changes, because totals are updated only in the animation's end
							// callback.
							if (order.getLocation(endlocation, startlocation, firstItem)) {
								order.setAnimationParamter(endlocation, startlocation, context);
							}
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void setAnimationParamter(int[] endlocation, int[] startlocation, Context context) {
			// The amount starts at the new row's money text, shifted right by 10 dp, and ends at
			// the matching grid cell's number text.
			animationView.restart(orderPrice, DensityUtils.sp2px(context, 18),
					DensityUtils.sp2px(context, 35), startlocation[0] + DensityUtils.dp2px(context, 10),
					startlocation[1], endlocation[0], endlocation[1], new AnimationEndListener() {
						@Override
						public void end() {
							try {
								// The sign characters become '0' so that parseFloat accepts the
								// text. "+12.50" becomes "012.50", which is 12.5, and "-8" becomes
								// "08", which is 8. The order type, not the sign, decides whether
								// to add or subtract.
								orderPrice = orderPrice.replace('+', '0');
								orderPrice = orderPrice.replace('-', '0');
								float money = Float.parseFloat(orderPrice);
								// Type 1 adds to cell 0, type 2 subtracts from cell 1, and type 3
								// adds to both cells. For example, cell 1 at "100.00" with a
								// type-2 amount of 8 becomes 92.
								if (orderType == 1) {
									mainDataList.get(0).number = MyUtil.getTwoPointNumber(Float
											.parseFloat(mainDataList.get(0).number)
											+ money);
								} else if (orderType == 2) {
									mainDataList.get(1).number = MyUtil.getTwoPointNumber(Float
											.parseFloat(mainDataList.get(1).number)
											- money);
								} else if (orderType == 3) {
									mainDataList.get(0).number = MyUtil.getTwoPointNumber(Float
											.parseFloat(mainDataList.get(0).number)
											+ money);
									mainDataList.get(1).number = MyUtil.getTwoPointNumber(Float
											.parseFloat(mainDataList.get(1).number)
											+ money);
								}
								adapter.notifyDataSetChanged();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					});
		}

		@SuppressLint("ResourceAsColor")
		private void addView(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.overview_listview_item, null);
			TextView tv_time = (TextView) view.findViewById(R.id.time);
			TextView tv_name = (TextView) view.findViewById(R.id.name);
			TextView tv_status = (TextView) view.findViewById(R.id.status);
			TextView tv_money = (TextView) view.findViewById(R.id.money);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			tv_time.setText(MyUtil.getFormatTime(time, " HH:mm:ss"));
			tv_status.setText(status);
			tv_money.setText(orderPrice);

			switch (orderType) {
			case 1:
				img.setImageResource(R.drawable.icon_public);
				tv_name.setText("用户付款");
				break;
			case 2:
				img.setImageResource(R.drawable.icon_member_consume);
				tv_name.setText("会员消费");
				break;
			case 3:
				img.setImageResource(R.drawable.icon_member_recharge);
				tv_name.setText("会员充值");
				break;
			default:
				img.setImageResource(R.drawable.icon_book_default);
				tv_name.setText("其他");
				break;
			}
			laout_container.addView(view, 0);
			setHideViewVisable();
			// For example, a sixth row pushes the count to 6, so the row at index 5, the oldest,
			// is removed.
			if (laout_container.getChildCount() > 5) {
				laout_container.removeViewAt(5);
			}
		}

		/**
		 * Fills endlocation from the target cell: type 1 uses the today cell, and types 2 and 3
		 * use the member cell. It returns false for other types or while the target is still null.
		 * startlocation comes from the first row's money text.
		 */
		private boolean getLocation(int[] endlocation, int[] startlocation, View firstItem) {
			if (orderType == 1 && todayTextView != null) {
				todayTextView.getLocationInWindow(endlocation);
			} else if (orderType == 2 && memberTextView != null) {
				memberTextView.getLocationInWindow(endlocation);
			} else if (orderType == 3 && memberTextView != null) {
				memberTextView.getLocationInWindow(endlocation);
			} else
				return false;
			View money = firstItem.findViewById(R.id.money);
			money.getLocationInWindow(startlocation);
			return true;
		}
	}
}

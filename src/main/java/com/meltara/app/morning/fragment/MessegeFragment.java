/*
 * Shows a message screen with three tabs (activity, system, money): three text views act as tab
 * headers over three stacked content views, and only one content view is visible at a time.
 * onCreateView inflates the layout, init caches the views, initView selects the activity tab, and
 * setListener wires the headers. Each header click maps to a position from 0 to 2, and
 * setViewVisable uses it to restyle the headers and swap which content view is visible.
 */
package com.meltara.app.morning.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.fragment.other.MessegeActivityView;
import com.meltara.app.morning.fragment.other.MessegeMoneyView;
import com.meltara.app.morning.fragment.other.MessegeSystemView;

/**消息
 * 
**/
public class MessegeFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "MessegeFragment";
	private View view = null;

	/**
	 * Tab headers; clicks on all three go to this fragment's onClick.
	 */
	private TextView moneyTextView,systemTextView,activityTextView;
	/**
	 * Content panes; after setViewVisable(0..2) exactly one of the three is VISIBLE and the other
	 * two are GONE.
	 */
	private MessegeMoneyView moneyView;
	private MessegeSystemView systemView ;
	private MessegeActivityView activityView;
	private Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_setting, null);
		// init reads from view, so it must run after the inflate; initView and setListener use the
		// fields it fills, so they must come after it.
		init();
		initView();
		setListener();
		return view;
	}
	
	
	protected void init(){
		context=getActivity();
		
		moneyTextView=(TextView) view.findViewById(R.id.moneyTextView);
		systemTextView=(TextView) view.findViewById(R.id.systemTextView);
		activityTextView=(TextView) view.findViewById(R.id.activityTextView);
		
		moneyView=(MessegeMoneyView) view.findViewById(R.id.moneyView);
		systemView=(MessegeSystemView) view.findViewById(R.id.systemView);
		activityView=(MessegeActivityView) view.findViewById(R.id.activityView);
		
	}
	
	private void initView() {
		// The activity tab (position 0) is the one shown first.
		setViewVisable(0);
	}
	
	private void setListener(){
		moneyTextView.setOnClickListener(this);
		systemTextView.setOnClickListener(this);
		activityTextView.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Header to position: money is 2, activity is 0, system is 1. Clicks from any other view
		// are ignored.
		switch (v.getId()) {
		case R.id.moneyTextView:
			setViewVisable(2);
			break;
		case R.id.activityTextView:
			setViewVisable(0);
			break;
		case R.id.systemTextView:
			setViewVisable(1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Positions: 0 is activity, 1 is system, 2 is money. For example, setViewVisable(1) shows
	 * systemView and hides the other two. Any other value leaves both the panes and the header
	 * styles unchanged.
	 */
	private void setViewVisable(int postion){
		setTextColorAndBackground(postion);
		if(postion==0){
			activityView.setVisibility(View.VISIBLE);
			systemView.setVisibility(View.GONE);
			moneyView.setVisibility(View.GONE);
		}else if(postion==1){
			activityView.setVisibility(View.GONE);
			systemView.setVisibility(View.VISIBLE);
			moneyView.setVisibility(View.GONE);
		}else if(postion==2){
			activityView.setVisibility(View.GONE);
			systemView.setVisibility(View.GONE);
			moneyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The selected header gets the full-opacity color and a selected drawable, and the other two
	 * get the translucent color and an unselected drawable. The system and money headers share the
	 * messege_money drawables, while the activity header has its own pair.
	 */
	private void setTextColorAndBackground(int postion){
		if(postion==0){
			activityTextView.setTextColor(0xffffffff);
			systemTextView.setTextColor(0xcc313131);	
			moneyTextView.setTextColor(0xcc313131);
			activityTextView.setBackgroundResource(R.drawable.messege_activity_tv_selected);
			systemTextView.setBackgroundResource(R.drawable.messege_money_tv_unselected);
			moneyTextView.setBackgroundResource(R.drawable.messege_money_tv_unselected);
		}else if(postion==1){
			activityTextView.setTextColor(0xcc313131);
			systemTextView.setTextColor(0xffffffff);	
			moneyTextView.setTextColor(0xcc313131);
			activityTextView.setBackgroundResource(R.drawable.messege_activity_tv_unselected);
			systemTextView.setBackgroundResource(R.drawable.messege_money_tv_selected);
			moneyTextView.setBackgroundResource(R.drawable.messege_money_tv_unselected);
		}else if(postion==2){
			activityTextView.setTextColor(0xcc313131);
			systemTextView.setTextColor(0xcc313131);	
			moneyTextView.setTextColor(0xffffffff);
			activityTextView.setBackgroundResource(R.drawable.messege_activity_tv_unselected);
			systemTextView.setBackgroundResource(R.drawable.messege_money_tv_unselected);
			moneyTextView.setBackgroundResource(R.drawable.messege_money_tv_selected);
		}
	}

}

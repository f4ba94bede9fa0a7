/*
 * Shows a form for creating a consume-and-return activity and submits it to the server. Users
 * enter a name and one to three pairs of amount and return value, choose a start and end time or
 * an open-ended period, pick shops in another activity, and set two on/off switches. Radio and
 * switch states are kept in view tags as drawable ids, and both the submit checks and
 * addHttpParams read them back. The submit step checks the form before postHttp, and addHttpParams
 * then reads the same fields. httpOperation shows the server message and closes the screen when
 * the result is 200.
 */
package com.meltara.app.morning.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;
import com.meltara.app.morning.view.SelectTimeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberConsumeNoLimitActivity extends BaseActivity implements
		View.OnClickListener{
	private ListViewItem memberActivityIsbackconut;
	private ListViewItem memberActivityIsback;
	private ListViewItem memberActivitySelectshop;
	private ListViewItem memberActivityEndtime;
	private ListViewItem memberActivityStarttime;

	private LeftRightItem memberActivityName;
	private LeftRightItem memberActivityBackCount;
	private View endLine;
	private View beginLine;
	private EditText memberConsumeReturn;
	private EditText memberConsumeAmount;

	private Button submit;
	private ImageView forEver;
	private ImageView limit;
	
	/**
	 * One time dialog serves both time rows. These arrays hold the last positions picked for each
	 * row so the dialog can be reopened on them, and they stay null until the first pick.
	 */
	private SelectTimeDialog timeDialog;
	private int[] startTimePos =null;
	private int[] endTimePos = null;
	
	/**
	 * The dialog's tag is set to one of these values before it opens, so selectResult knows which
	 * row to fill.
	 */
	private final int TAG_SELECT_STARTTIME = 100;
	private final int TAG_SELECT_EDNTIME = 101;
	/**
	 * Comma-separated shop selection returned by the picker. It stays null until a result arrives
	 * and is sent to the server unchanged.
	 */
	private String stores=null;
	
	
	private ImageView addConsumeItem;
	/**
	 * Child index in containLin where the next added row goes. It is raised before each insert, so
	 * from 4 the first extra row lands at 5 and the second at 6. A third attempt reaches 7, is put
	 * back to 6 and only shows the toast.
	 */
	private int defaultIndex =4;
	private LinearLayout containLin;
	
	/**
	 * Parallel lists in which index i of each list belongs to the same row. setEvent adds the
	 * fixed row, and added rows join and leave both lists together.
	 */
	private List<EditText> rechargeEtList= new ArrayList<EditText>();
	private List<EditText> returnEtList= new ArrayList<EditText>();

	public MemberConsumeNoLimitActivity() {
		super(R.layout.activity_member_consume_nolimit);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("添加活动");
		timeDialog = new SelectTimeDialog(mContext,
				new SelectTimeDialog.ISelectTimeDialogListener() {

					@Override
					public void selectResult(String[] selects, int[] positions,
							SelectTimeDialog dialog) {
						// Any tag other than the start tag is treated as the end row.
						int tag=(Integer) dialog.getTag();
						if(tag==TAG_SELECT_STARTTIME){
							// The six selected parts are joined as "a-b-c d:e:f", and this text is
							// what addHttpParams later sends.
							memberActivityStarttime.setValueText(String.format(
									"%s-%s-%s %s:%s:%s", selects[0], selects[1],
									selects[2], selects[3], selects[4], selects[5]));
							startTimePos = positions;
						}else{
							memberActivityEndtime.setValueText(String.format(
									"%s-%s-%s %s:%s:%s", selects[0], selects[1],
									selects[2], selects[3], selects[4], selects[5]));
							endTimePos = positions;
						}
					}
				}).Builder();
	}

	@Override
	protected void initView() {
		addConsumeItem = (ImageView) getView(R.id.add_consume_item);
		containLin = (LinearLayout) getView(R.id.add_consume_contain);
		memberActivityIsbackconut = (ListViewItem) findViewById(R.id.member_activity_isbackconu);
		memberActivityIsback = (ListViewItem) findViewById(R.id.member_activity_isback);
		memberActivitySelectshop = (ListViewItem) findViewById(R.id.member_activity_select_shop);
		memberActivityEndtime = (ListViewItem) findViewById(R.id.member_activity_endtime);
		memberActivityStarttime = (ListViewItem) findViewById(R.id.member_activity_starttime);
		memberActivityName = (LeftRightItem) findViewById(R.id.member_activity_name);
		memberActivityBackCount = (LeftRightItem) getView(R.id.member_activity_backconu);

		memberConsumeReturn = (EditText) findViewById(R.id.member_consume_return);
		memberConsumeAmount = (EditText) findViewById(R.id.member_consume_amount);

		
		submit = (Button) getView(R.id.member_activity_submit);
		forEver = (ImageView) getView(R.id.member_activity_forever_img);
		limit = (ImageView) getView(R.id.member_activity_range_img);
		endLine = getView(R.id.member_activity_endtime_line);
		beginLine = getView(R.id.member_activity_starttime_line);
		
		// The tag mirrors the image so later code can test the state. The limited-range option
		// starts selected, so both times are required by default.
		forEver.setImageResource(R.drawable.icon_radio_switch_off);
		forEver.setTag(R.drawable.icon_radio_switch_off);
		
		limit.setImageResource(R.drawable.icon_radio_switch_on);
		limit.setTag(R.drawable.icon_radio_switch_on);

	}

	@Override
	protected void setEvent() {
		memberActivityBackCount.setValueHint("请输入消费限制次数").setValueHintColor(0xff959595);
		memberActivityBackCount.setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER);
		memberActivityName.setValueHint("请编辑您的活动名称").setValueHintColor(0xff959595);
		memberActivityEndtime.setValueHint("请选择结束时间").setValueHintColor(
				0xff959595);
		memberActivityStarttime.setValueHint("请选择开始时间").setValueHintColor(
				0xff959595);
		// The fixed first row becomes index 0 of both lists.
		rechargeEtList.add(memberConsumeAmount);
		returnEtList.add(memberConsumeReturn);
		
		memberConsumeReturn.setHint("返现多少钱");
		memberConsumeAmount.setHint("消费多少钱");
		
		memberConsumeReturn.setHintTextColor(0xff959595);
		memberConsumeAmount.setHintTextColor(0xff959595);
		
		memberConsumeAmount.addTextChangedListener(new MemberEditTextLimitTwoPoint(memberConsumeAmount
				, mContext));
		memberConsumeReturn.addTextChangedListener(new MemberEditTextLimitTwoPoint(memberConsumeReturn
				, mContext));
		
		// Numeric keyboard with a decimal point.
		memberConsumeReturn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		memberConsumeAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		

		// Each switch state is stored with setValueTAG and compared in onClick and addHttpParams.
		// Both switches start off.
		memberActivityIsbackconut.setValueDrawableRight(
				R.drawable.icon_switch_off, 38, 23).setValueTAG(
				R.drawable.icon_switch_off);
		memberActivityIsback.setValueDrawableRight(R.drawable.icon_switch_off,
				38, 23).setValueTAG(R.drawable.icon_switch_off);
		memberActivitySelectshop.setValueDrawableRight(
				R.drawable.arrow_right_small, 8, 13);
	}

	@Override
	protected void setListener() {
		// onClick dispatches on the clicked view's id, so these value views are matched by their
		// *_et ids.
		memberActivityEndtime.setValueOnClickListener(this);
		memberActivityStarttime.setValueOnClickListener(this);
		memberActivityIsback.setValueOnClickListener(this);
		memberActivitySelectshop.setValueOnClickListener(this);
		memberActivityIsbackconut.setValueOnClickListener(this);
		submit.setOnClickListener(this);
		forEver.setOnClickListener(this);
		limit.setOnClickListener(this);
		getView(R.id.member_activity_hint_forever).setOnClickListener(this);
		getView(R.id.member_activity_hint_range).setOnClickListener(this);
		addConsumeItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		// Range mode shows the time rows and their divider lines again. Any earlier picks remain
		// in place.
		case R.id.member_activity_range_img:
		case R.id.member_activity_hint_range:
			forEver.setImageResource(R.drawable.icon_radio_switch_off);
			forEver.setTag(R.drawable.icon_radio_switch_off);
			limit.setImageResource(R.drawable.icon_radio_switch_on);
			limit.setTag(R.drawable.icon_radio_switch_on);
			
			endLine.setVisibility(View.VISIBLE);
			beginLine.setVisibility(View.VISIBLE);
			memberActivityStarttime.setVisibility(View.VISIBLE);
			memberActivityEndtime.setVisibility(View.VISIBLE);
			break;
		// Open-ended mode only hides the time rows. Their text stays, but it is neither checked
		// nor sent while forEver is on.
		case R.id.member_activity_forever_img:
		case R.id.member_activity_hint_forever:
			forEver.setImageResource(R.drawable.icon_radio_switch_on);
			forEver.setTag(R.drawable.icon_radio_switch_on);
			limit.setImageResource(R.drawable.icon_radio_switch_off);
			limit.setTag(R.drawable.icon_radio_switch_off);
			
			endLine.setVisibility(View.GONE);
			beginLine.setVisibility(View.GONE);
			
			memberActivityStarttime.setVisibility(View.GONE);
			memberActivityEndtime.setVisibility(View.GONE);
			
			break;
		case R.id.member_activity_starttime_et:
			// The tag must be set before show so that selectResult updates the right row.
			timeDialog.setTag(TAG_SELECT_STARTTIME);
			timeDialog.setBegins();
			timeDialog.setSelect(startTimePos);
			timeDialog.show();
			break;
		case R.id.member_activity_endtime_et:
			timeDialog.setTag(TAG_SELECT_EDNTIME);
			timeDialog.setBegins();
			timeDialog.setSelect(endTimePos);
			timeDialog.show();
			break;
		// Any earlier selection is passed back to the picker. onActivityResult does not test the
		// request code 10.
		case R.id.member_activity_select_shop_et:
			Bundle b =new Bundle();
			b.putBoolean("isHasRecord", false);
			if(stores!=null)b.putString("selected", stores);
			b.putString("type", "3");
			gotoActivityForResult(LifeSelectShopCompassActivity.class,b,10);
			break;
		case R.id.member_activity_isback_et:
			// The switch state is flipped by comparing the stored drawable id.
			if(memberActivityIsback.getValueTAG()==R.drawable.icon_switch_on){
				memberActivityIsback.setValueDrawableRight(R.drawable.icon_switch_off,
						38, 23).setValueTAG(R.drawable.icon_switch_off);
			}else{
				memberActivityIsback.setValueDrawableRight(R.drawable.icon_switch_on,
						38, 23).setValueTAG(R.drawable.icon_switch_on);
			}
			break;
		case R.id.member_activity_isbackconu_et:
			// This switch also shows or hides the count input, and that input is required on
			// submit only while the switch is on.
			if(memberActivityIsbackconut.getValueTAG()==R.drawable.icon_switch_on){
				memberActivityIsbackconut.setValueDrawableRight(R.drawable.icon_switch_off,
						38, 23).setValueTAG(R.drawable.icon_switch_off);
				memberActivityBackCount.setVisibility(View.GONE);
			}else{
				memberActivityIsbackconut.setValueDrawableRight(R.drawable.icon_switch_on,
						38, 23).setValueTAG(R.drawable.icon_switch_on);
				memberActivityBackCount.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.member_activity_submit:
			// The checks run in order, and the first failing check ends the submit. isTvEmpty
			// returning true means the field was empty.
			if(isTvEmpty(memberActivityName.getValueTv(), "活动名称不能为空"))break;
			String recharge=getRechargeInfo(rechargeEtList);
			String gift=getRechargeInfo(returnEtList);
			// Both joined strings are "" only when a single row exists and it is blank.
			if(recharge.equals("")||gift.equals("")){
				MyUtil.showToast(mContext, "活动内容不能为空", 0);
				break;
			}else
					// every amount needs a matching return value and no entry may be blank
					if(recharge.split(",").length!=gift.split(",").length
							||recharge.indexOf(",,")!=-1
							||gift.indexOf(",,")!=-1
							||recharge.startsWith(",")||recharge.endsWith(",")
							||gift.startsWith(",")||gift.endsWith(",")){
						MyUtil.showToast(mContext, "活动内容不能为空", 0);
						break;
					}
			// Times are required only in limited-range mode.
			if((Integer)forEver.getTag()==R.drawable.icon_radio_switch_off){
				if(isTvEmpty(memberActivityStarttime.getValueTv(), "开始时间不能为空")
						||isTvEmpty(memberActivityEndtime.getValueTv(),"结束时间不能为空"))break;
			}
			if(isTvEmpty(memberActivitySelectshop.getValueTv(), "门店不能为空"))break;
			if(memberActivityIsbackconut.getValueTAG()==R.drawable.icon_switch_on&&
					isTvEmpty(memberActivityBackCount.getValueTv(), "消费返现次数不能为空"))break;
			// Key 1 leads BaseActivity to request parameters from addHttpParams below.
			postHttp(Config.URL_ADD_ACTIVITY, 1, true);
			break;
			
		case R.id.add_consume_item:
			defaultIndex++;
			if(defaultIndex>6) {
				defaultIndex--;
				MyUtil.showToast(mContext, "最多添加3组活动", 0);
				break;
			}
			// The row is inflated without a parent and then inserted at defaultIndex, placing it
			// after the rows already in containLin.
			final View view=LayoutInflater.from(mContext).inflate(R.layout.layout_add_consume_item, null);
			final EditText rechargeView=(EditText) view.findViewById(R.id.member_recharge_amount);
			rechargeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			rechargeView.addTextChangedListener(new MemberEditTextLimitTwoPoint(rechargeView
					, mContext));
			final EditText returnView=(EditText) view.findViewById(R.id.member_recharge_send);
			returnView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			returnView.addTextChangedListener(new MemberEditTextLimitTwoPoint(returnView
					, mContext));
			rechargeEtList.add(rechargeView);
			returnEtList.add(returnView);
			
			// Delete undoes everything the add did: it removes the row from both lists and the
			// container and lowers the index so the next insert fills the gap.
			view.findViewById(R.id.delete_content).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rechargeEtList.remove(rechargeView);
					returnEtList.remove(returnView);
					containLin.removeView(view);
					defaultIndex--;
				}
			});
			
			containLin.addView(view,defaultIndex);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// stores is replaced by the new selection, and the row shows the number of comma-separated
		// entries. For example, "3,7,9" is shown as "3家".
		if(resultCode==RESULT_OK&&data.getExtras()!=null){
			stores = data.getStringExtra("selected");
			String[] storeList = stores.split(",");
			memberActivitySelectshop.setValueText(storeList.length+"家");
		}
	}
	
	@Override
	protected void httpOperation(JSONObject json, int key, int posTag)
			throws JSONException {
		// The message is shown for every response, but the screen closes only on result 200.
		String msg = json.getString("msg");
		MyUtil.showToast(mContext, msg, 0);
		if (json.getInt("result") == 200) {
			finish();
		}
	}
	
	/**
	 * Joins the text of every field with commas and keeps blank entries as empty slots. For
	 * example, "10","","5" becomes "10,,5", and a single blank field gives "". The submit checks
	 * rely on this layout.
	 */
	private String getRechargeInfo(List<EditText> lists){
		String s="";
		int length=lists.size();
		for(int i=0;i<length;i++){
			String text= getViewText(lists.get(i));
			if(i!=0)s+=",";
			s+=text;
		}
		return s;
	}
	

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		// The two amount strings are rebuilt here from the current fields, so their order and
		// count match the lists.
		httpUtil.add("stores", stores);
		httpUtil.add("activityName", memberActivityName.getValueText());
		httpUtil.add("consumAmount", getRechargeInfo(rechargeEtList));
		httpUtil.add("consumReturn", getRechargeInfo(returnEtList));
		// These two values are sent unchanged on every request.
		httpUtil.add("activityType", "2");
		httpUtil.add("returnMode", "1");
		// Times are sent only when the range option is on.
		if((Integer)forEver.getTag()==R.drawable.icon_radio_switch_off){
			httpUtil.add("startTime",memberActivityStarttime.getValueText());
			httpUtil.add("endTime" , memberActivityEndtime.getValueText() );
		}
		// The switch state is sent as "1" or "0".
		httpUtil.add("returnCash" , memberActivityIsback.getValueTAG()==R.drawable.icon_switch_on?"1":"0" );
		// counts is "0" when the limit switch is off. Otherwise it carries the entered number,
		// which the submit checks have already confirmed is not empty.
		if(memberActivityIsbackconut.getValueTAG()==R.drawable.icon_switch_on){
			httpUtil.add("counts" , memberActivityBackCount.getValueText());
		}else{
			httpUtil.add("counts", "0");
		}
	}
}

/*
 * Shows the outcome of a payment or coupon operation, using the intent extras "flag", "result",
 * "msg" and "money". `init` caches the extras and views, so it must run before `initView`. `flag`
 * picks the title and success text. A `result` of 200 means success, 1 shows only the error, and
 * any other value shows the error with a rescan button.
 */
package com.meltara.app.morning.activity.money;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeCaptureActivity;
import com.meltara.app.morning.activity.merchant.CustomViewFinderScannerActivity;
import com.meltara.app.morning.util.AppManager;

public class GetMoneySuccessfullyActivity extends BaseActivity {
	private TextView tv_msg, totalTv,receivableTv;
	private Button bt_back,button;
	private ImageView image;
	private String msg, discousumeType,money,balance;
	/**
	 * Both default to -1 when the extra is missing, so a missing result falls into the rescan
	 * branch.
	 */
	private int result,flag;

	public GetMoneySuccessfullyActivity() {
		super(R.layout.activity_get_money_successfully);
	}
	@Override
	protected void init() {
		button = (Button) findViewById(R.id.success_button_get);
		flag= getIntent().getIntExtra("flag", -1);
		result=getIntent().getIntExtra("result",-1);
		msg=getIntent().getStringExtra("msg");
		money=getIntent().getStringExtra("money");
		image=(ImageView) findViewById(R.id.success_imageView);
		receivableTv = (TextView) findViewById(R.id.success_receivable);
		totalTv = (TextView) findViewById(R.id.success_total);
		tv_msg = (TextView) findViewById(R.id.success_textview_1);
		bt_back = (Button) findViewById(R.id.success_button_back);
		discousumeType=getIntent().getStringExtra("discousumeType");
	}
	@Override
	protected void setEvent() {
	}


	@Override
	protected void initView() {
		switch (flag) {
		case 1:
		case 7:
			mTitleBar.setTitleText("收款");
			break;
		case 2:
			mTitleBar.setTitleText("抵金券");
			break;
		case 3:
			mTitleBar.setTitleText("折扣券");
			break;
		case 4:
			mTitleBar.setTitleText("团购券 - 微信");
			break;
		case 5:
			mTitleBar.setTitleText("优惠券");
			break;
		// A `discousumeType` of "1" or "2" selects the platform name; any other value leaves it
		// empty.
		case 6:
			mTitleBar.setTitleText("团购券 - "
					+ (discousumeType.equals("1") ? "美团" : discousumeType
							.equals("2") ? "大众" : ""));
			break;
		default:
			break;
		}
		 if (result == 200) {
				switch (flag) {
				case 1:
					String share_amount="成功收款   <font color='red'><b>"+money+ "</b></font> 元";
					tv_msg.setText(Html.fromHtml(share_amount));
					break;
				// Voucher flags show the discount, the spending total and the amount due. The
				// collect button is hidden only when money equals the string "0", so "0.00" still
				// shows it.
				case 2:case 3:
					tv_msg.setText(Html.fromHtml("抵金成功"+"<font color='red'><b>"+getIntent().getExtras().getString(
							"discount")+ "</b></font> 元"));
					totalTv.setVisibility(View.VISIBLE);
					totalTv.setText(Html.fromHtml("消费金额"+"<font color='red'><b>"+getIntent().getExtras().getString(
							"totalMoney")+ "</b></font> 元"));
					receivableTv.setVisibility(View.VISIBLE);
					receivableTv.setText(Html.fromHtml("应收"+"<font color='red'><b>"+money+ "</b></font> 元"));
					button.setVisibility(money.equals("0")?View.GONE:View.VISIBLE);
					button.setText("收款");
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Collects the remaining amount by opening the scanner with flag 1 and
							// the amount due.
							Intent intent=new Intent(mContext, CaptureActivity.class);
							intent.putExtra("flag", 1);
							intent.putExtra("money", money);
							startActivity(intent);
						}
					});
					break;
				
			    // Flags 4 to 6 show the server message as HTML.
			    case 4:case 5:case 6:
			    	tv_msg.setText(Html.fromHtml(msg));
			    	break;
			   
			    }			
		}else if(result == 1){
			tv_msg.setText(msg);
			image.setImageResource(R.drawable.red_wrong);
		}else{
			tv_msg.setText(msg);
			image.setImageResource(R.drawable.red_wrong);
			button.setVisibility(View.VISIBLE);
			button.setText("重新扫描");
			// For flag 7, rescanning returns to the member scanner or the life-circle scanner,
			// depending on `isMember`, and passes on all original extras.
			if (7==flag) {
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isMember = getIntent().getExtras().getBoolean("isMember", false);
						gotoActivity(isMember?CustomViewFinderScannerActivity.class:LifeCaptureActivity.class, getIntent().getExtras());
						GetMoneySuccessfullyActivity.this.finish();
					}
				});
			}else {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When "isFromVer" is 1, the screen just closes and returns to the screen
						// that opened it, instead of opening a new scanner.
						if(getIntent().getIntExtra("isFromVer", 0) == 1){
							GetMoneySuccessfullyActivity.this.finish();
							return;
						}
						Intent intent = new Intent(mContext, CaptureActivity.class);
						intent.putExtra("flag", flag);
						intent.putExtra("money", money);
						intent.putExtra("discousumeType", getIntent().getStringExtra("discousumeType"));
						startActivity(intent);
						GetMoneySuccessfullyActivity.this.finish();
					}
				});
			}

		}
		
	}
	@Override
	protected void setListener() {
		
		// Back also closes the collection screen, so the user does not land on it again.
		bt_back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppManager.getAppManager().finishActivity(GetMoneyActivity.class);
						finish();
					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}

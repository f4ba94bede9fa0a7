/*
 * Shows a past member service received as a parcelable under "data" and offers to reopen it or
 * list its orders. init reads the bean and binds the views; initView fills the rows with time,
 * store, price, stock, surplus and title and loads the image. The reopen button and the title
 * bar's right button both forward the service id, converted to a string, under "id" to their
 * target screens.
 */
package com.meltara.app.morning.activity.service;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.HistoryServiceData;
import com.meltara.app.morning.view.CommonItem;
import com.meltara.app.morning.view.DialogFactory;

public class HistoryInfoServiceActivity extends BaseActivity {
	private ImageView headImageView;
	private RelativeLayout headRelativeLayout;

	private TextView infoTextView;

	private CommonItem createTiemCommonItem;
	private CommonItem shopCommonItem;
	private CommonItem danjiaCommonItem;
	private CommonItem kucunCommonItem;
	private CommonItem yuliangCommonItem;

	private Button closeButton;
	private HistoryServiceData.DataBean historyDataBean;


	public HistoryInfoServiceActivity() {
		super(R.layout.activity_service_info);
	}

	@Override
	protected void init() {
		// initView reads this bean for every row, so the screen needs the extra to be present.
		historyDataBean= getIntent().getParcelableExtra("data");
		headRelativeLayout= (RelativeLayout) findViewById(R.id.headRelativeLayout);
		headImageView= (ImageView) findViewById(R.id.headImageView);

		createTiemCommonItem= (CommonItem) findViewById(R.id.createTiemCommonItem);
		shopCommonItem= (CommonItem) findViewById(R.id.shopCommonItem);
		infoTextView= (TextView) findViewById(R.id.infoTextView);
		danjiaCommonItem= (CommonItem) findViewById(R.id.danjiaCommonItem);
		kucunCommonItem= (CommonItem) findViewById(R.id.kucunCommonItem);
		yuliangCommonItem= (CommonItem) findViewById(R.id.yuliangCommonItem);
		closeButton=findViewById(R.id.closeButton);
		// The shared layout's button is relabelled to reopen for past services.
		closeButton.setText("重新打开");
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("服务详情");
		mTitleBar.setRightText("订单");
		createTiemCommonItem.setLeftText("创建时间",16,0xff2b2b2b).setRightText(historyDataBean.getTime(),16,0xcc757575).setPaddingg(0,13,0,0)
				.setClickColorChange(true).setHeight(45);
		shopCommonItem.setLeftText("服务门店",16,0xff2b2b2b).setRightText(historyDataBean.getStore(),16,0xcc757575).setPaddingg(0,13,0,0)
				.setClickColorChange(true).setHeight(45);
		danjiaCommonItem.setLeftText("单价",16,0xff2b2b2b).setRightText(historyDataBean.getPrice(),16,0xcc757575).setPaddingg(0,13,0,0)
				.setClickColorChange(true).setHeight(45);
		// Stock and surplus are concatenated with "" to turn them into text.
		kucunCommonItem.setLeftText("库存",16,0xff2b2b2b).setRightText(historyDataBean.getStock_num()+"",16,0xcc757575).setPaddingg(0,13,0,0)
				.setClickColorChange(true).setHeight(45);
		yuliangCommonItem.setLeftText("余量",16,0xff2b2b2b).setRightText(historyDataBean.getSurplus()+"",16,0xcc757575).setPaddingg(0,13,0,0)
				.setClickColorChange(true).setHeight(45);
		infoTextView.setText(historyDataBean.getTitle());

		// The image is loaded from the bean's image value through the Universal Image Loader
		// singleton.
		ImageLoader.getInstance().displayImage(historyDataBean.getImage(),headImageView);
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel does nothing. Confirm opens SetStockNumServiceActivity with the id, where
				// the reopening continues.
				new DialogFactory().getDialog(mContext,"确认重新打开当前会员服务？", "取消", "确定", new DialogFactory.MDialogListener() {
					@Override
					public void leftbt(int off) {
					}

					@Override
					public void rightbt(int off) {
						Bundle bundle=new Bundle();
						bundle.putString("id",historyDataBean.getId()+"");
						gotoActivity(SetStockNumServiceActivity.class,bundle);
					}
				});
			}
		});
	}

	@Override
	public void rightClick(View v) {
		Bundle bundle=new Bundle();
		bundle.putString("id",historyDataBean.getId()+"");
		gotoActivity(OrderServiceActivity.class,bundle);
	}
}

/*
 * Shows the user's QR code screen, loading the avatar and QR images from the URLs in the extras
 * "headerpicString" and "qrcodeString", with the name from "usernameString".
 */
package com.meltara.app.morning.activity.money;

import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.loadImage.ImageLoader;

public class QCodeActivity extends BaseActivity {
	private ImageView img_head, img_Qcode;
	private TextView name;
	private ImageLoader imageLoader;


	public QCodeActivity() {
		super(R.layout.activity_qcode);
	}

	@Override
	protected void init() {
		img_head = (ImageView) findViewById(R.id.img_head);
		img_Qcode = (ImageView) findViewById(R.id.img_qcode);
		name = (TextView) findViewById(R.id.name);
		imageLoader = new ImageLoader(mContext);
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("我的二维码");
		// Set before both `DisplayImage` calls so that the avatar and QR code loads use the same
		// size.
		imageLoader.REQUIRED_SIZE = 300;
		imageLoader.DisplayImage(getIntent().getStringExtra("headerpicString"), img_head);
		imageLoader.DisplayImage(getIntent().getStringExtra("qrcodeString"), img_Qcode);
		name.setText(getIntent().getStringExtra("usernameString"));
	}
	@Override
	protected void setListener() {
		
	}

}

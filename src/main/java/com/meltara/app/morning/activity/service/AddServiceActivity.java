/*
 * Creates a member service. The user enters content, unit price, optional original price and
 * stock, picks an image and a shop, then submits with the title bar's right button. rightClick
 * checks the inputs, uploads the image through UploadPhotoUtil, and calls sendHttp only from the
 * upload's completion callback, so the service request always carries the returned image key.
 * imagePath and selectShop carry state between steps and are filled in onActivityResult from the
 * photo dialog and the shop picker. On success the screen closes and an EventBusMainService event
 * is posted.
 */
package com.meltara.app.morning.activity.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.EventBusMainService;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.UploadPhotoUtil;
import com.meltara.app.morning.view.CommonItem;
import com.meltara.app.morning.view.UploadPhotoDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imageView;
	private ImageView greenAskImageView;
	private CommonItem shopCommonItem;
	private CommonItem imageCommonItem;
	private EditText stockEditText;
	private EditText price2EditText;
	private EditText priceEditText;

	private TextView numberTextView;
	private EditText contentEditText;
	public static final int SELECT_SHOP=11;//选择店铺
	private UploadPhotoDialog uploadPhotoDialog;
	/**
	 * Empty until the photo dialog reports success; submit is refused while it is empty.
	 */
	private String imagePath="";
	/**
	 * -1 means no shop has been chosen; any negative value blocks submit.
	 */
	private int selectShop=-1;
	/**
	 * A single dialog, created in init, that is reused for every preview.
	 */
	private AlertDialog alertDialog;

	public AddServiceActivity() {
		super(R.layout.activity_add_service);
	}


	@Override
	protected void init() {
		alertDialog=new AlertDialog.Builder(mContext).create();
		imageView= (ImageView) findViewById(R.id.imageView);
		greenAskImageView= (ImageView) findViewById(R.id.greenAskImageView);
		shopCommonItem= (CommonItem) findViewById(R.id.shopCommonItem);
		imageCommonItem= (CommonItem) findViewById(R.id.imageCommonItem);
		stockEditText= (EditText) findViewById(R.id.stockEditText);
		price2EditText= (EditText) findViewById(R.id.price2EditText);
		priceEditText= (EditText) findViewById(R.id.priceEditText);
		numberTextView=findViewById(R.id.numberTextView);
		contentEditText= (EditText) findViewById(R.id.contentEditText);
		uploadPhotoDialog=new UploadPhotoDialog(mContext,2.7f,null);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("新增服务");
		mTitleBar.setRightText("提交");
		imageCommonItem.setLeftText("上传图片",16,0xff2b2b2b).setRightText("未上传",16,0xcc757575).setRightImage(R.drawable.arrow_right_grey,15f,15f,5).setPaddingg(0,13,0,0)
				.setClickColorChange(true).setBottomDividerVisable(true);

		shopCommonItem.setLeftText("选择门店",16,0xff2b2b2b).setRightText("未选择",16,0xcc757575).setRightImage(R.drawable.arrow_right_grey,15f,15f,5).setPaddingg(0,13,0,0)
				.setClickColorChange(true).setBottomDividerVisable(true);
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
		imageCommonItem.setOnClickListener(this);
		shopCommonItem.setOnClickListener(this);
		greenAskImageView.setOnClickListener(this);
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher does not cut the text; it warns on every edit once the length
				// reaches 40 and updates the counter, for example "12/40".
				if (s.length() >= 40) {
					MyUtil.showToast(mContext,"字数已达到上限", Toast.LENGTH_SHORT);
				}
				numberTextView.setText(s.length()+"/40");
			}
		});
	}

	@Override
	public void rightClick(View v) {
		// Declared final so the upload callback can pass it on to sendHttp.
		final String content=contentEditText.getText().toString();
		String price=priceEditText.getText().toString();
		String price2=price2EditText.getText().toString();
		String stock=stockEditText.getText().toString();
		if (TextUtils.isEmpty(content)) {
			MyUtil.showToast(mContext, "服务内容不能为空", Toast.LENGTH_LONG);
			return;
		}
		if (TextUtils.isEmpty(price)) {
			MyUtil.showToast(mContext, "服务单价不能为空", Toast.LENGTH_LONG);
			return;
		}
		if (TextUtils.isEmpty(stock)) {
			MyUtil.showToast(mContext, "库存不能为空", Toast.LENGTH_LONG);
			return;
		}
		if (TextUtils.isEmpty(imagePath)) {
			MyUtil.showToast(mContext, "您还未上传图片", Toast.LENGTH_LONG);
			return;
		}
		if (selectShop<0) {
			MyUtil.showToast(mContext, "您还未选择店铺", Toast.LENGTH_LONG);
			return;
		}
		// The value 2 is only a placeholder. A blank original price is never parsed, so p2 stays 2
		// and passes its check, while the empty string is still sent as old_money.
		float p1=2,p2=2,s1=2;
		try {
			// Input such as "1.2.3" throws here and ends in the format-error toast before any
			// range check runs.
			p1=Float.parseFloat(price);
			if (!TextUtils.isEmpty(price2))
			p2=Float.parseFloat(price2);
			s1=Float.parseFloat(stock);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			MyUtil.showToast(mContext, "数据格式错误", Toast.LENGTH_LONG);
			return;
		}
		// Accepted ranges: unit price in (0, 999] and stock in (0, 99], so a stock of 100 is
		// rejected. The original price only has to be above 0.
		if (p1<=0) {
			MyUtil.showToast(mContext, "单价必须大于0元", Toast.LENGTH_LONG);
			return;
		}
		if (p1>999) {
			MyUtil.showToast(mContext, "服务单价最多999元", Toast.LENGTH_LONG);
			return;
		}
		if (p2<=0) {
			MyUtil.showToast(mContext, "原价必须大于0元", Toast.LENGTH_LONG);
			return;
		}
		if (s1<=0) {
			MyUtil.showToast(mContext, "库存必须大于0", Toast.LENGTH_LONG);
			return;
		}
		if (s1>99) {
			MyUtil.showToast(mContext, "库存最多99件", Toast.LENGTH_LONG);
			return;
		}

		UploadPhotoUtil uploadPhotoUtil=new UploadPhotoUtil(mContext);
		uploadPhotoUtil.upload(Config.URL_UTIL_UTTOKEN_STORE, imagePath, new UploadPhotoUtil.UploadUtilListener() {
			@Override
			public void complete(String key) {
				// The shop id is sent as its decimal string, and the upload key takes the place of
				// the local path.
				sendHttp(content,price,price2,stock,key,selectShop+"");
			}
		});

	}

	private void sendHttp(String tittle,String money,String old_money,String stock_num,String image,String store_id){
		HttpUtil httpUtil=new HttpUtil(mContext,Config.URL_MEMBER_ADD_SERVICE,"URL_MEMBER_ADD_SERVICE");
		httpUtil.add("title",tittle);
		httpUtil.add("money",money);
		httpUtil.add("old_money",old_money);
		httpUtil.add("stock_num",stock_num);
		httpUtil.add("image",image);
		httpUtil.add("store_id",store_id);
		httpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject response, int key, int posTag) throws JSONException {
				// The progress dialog is dismissed in both callbacks, so it closes on success and
				// on failure.
				HttpDialog.dismiss();
				if (response.getInt("result")==200) {
					finish();
					MyUtil.showToast(mContext, response.getString("msg"), Toast.LENGTH_LONG);
					// Other screens subscribed to EventBusMainService learn that a service was
					// added.
					EventBus.getDefault().post(new EventBusMainService());
				} else
					MyUtil.showToast(mContext, response.getString("msg"), Toast.LENGTH_LONG);
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				HttpDialog.dismiss();
			}
		},false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.imageCommonItem:
				uploadPhotoDialog.showDialog();
				break;
			case R.id.shopCommonItem:
				// The shop picker's reply is matched by SELECT_SHOP in onActivityResult.
				gotoActivityForResult(SelectShopServiceActivity.class,null,SELECT_SHOP);
				break;
			case R.id.greenAskImageView:
				showDialog();
				break;
		}

	}

	private void showDialog(){
		final ImageView imageView=new ImageView(mContext);
		imageView.setImageResource(R.drawable.miaosha_yulan);
		alertDialog.show();
		// The content view is set after show(), since an AlertDialog builds its own content when
		// first shown and would replace a view set earlier. Tapping the image closes the preview.
		alertDialog.getWindow().setContentView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the upload dialog first; its listener runs only when an image was
		// obtained, and then it stores the path and shows a preview.
		uploadPhotoDialog.onActivityResult(requestCode, resultCode, data, new UploadPhotoDialog.OnGetImageSuccessListener() {
			@Override
			public void success(Bitmap bitmap, String path) {
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				imagePath=path;
				imageCommonItem.setRightText("已上传",16,0xff2b2b2b);
			}
		});
		if (resultCode==RESULT_OK&&requestCode==SELECT_SHOP) {
			// A reply without "selected" gives -1, which keeps submit blocked.
			selectShop=data.getIntExtra("selected",-1);
			shopCommonItem.setRightText(data.getStringExtra("shopName"),16,0xff2b2b2b);
		}
	}
}

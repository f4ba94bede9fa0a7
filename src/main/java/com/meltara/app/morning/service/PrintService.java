/*
 * Receives an intent whose "json" extra holds a payment response, fills a PrintUtil receipt from
 * its "data" object and prints it when auto-print is on. onHandleIntent hands the string to print,
 * which picks the header image and transaction label from pay_way and pay_type. It then copies the
 * amounts, discount lines, time, order number and member balance into the PrintUtil fields and
 * calls printService. A JSON error at any step stops the fill, and nothing is printed.
 */
package com.meltara.app.morning.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.PrintUtil;
import com.meltara.app.morning.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动打印的服务
 *
 */
public class PrintService extends IntentService {

	/**
	 * Rebuilt on every print call; the field holds it only between the fill steps and the final
	 * printService call.
	 */
	private PrintUtil pringUtil;// 打印工具
	private String order_sn;
	public static final String PRINTSERVICE_ACTION = "com.meltara.app.morning.service.PRINTSERVICE";// 打印服务的action

	public PrintService() {
		super("");
	}

	public PrintService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		String json = bundle.getString("json");
		print(json);
	}

	private void print(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject data = jsonObject.getJSONObject("data");
			// pay_way is checked before pay_type, so pay_way 5 selects the recharge template
			// whatever pay_type is. Otherwise pay_type 3, 2 and 1 pick their images, and any other
			// value falls to the last branch; for example pay_type 3 with pay_way 1 gives the
			// consume template.
			int pay_way = data.getInt("pay_way");
			int pay_type = data.getInt("pay_type");

			// 如果是会员充值，打印会员充值模板
			if (pay_way == 5) {
				pringUtil = new PrintUtil(getApplicationContext(),
						R.drawable.print_member_recharge);
				pringUtil.type = "会员充值";
			} else if (pay_type == 3) {
				pringUtil = new PrintUtil(getApplicationContext(),
						R.drawable.print_member_consume);
				pringUtil.type = "会员消费";
			} else if (pay_type == 2) {
				pringUtil = new PrintUtil(getApplicationContext(), R.drawable.icon_alipay_pay);

				pringUtil.type = "公众号支付";
			} else if (pay_type == 1) {
				pringUtil = new PrintUtil(getApplicationContext(),
						R.drawable.icon_lifecircle_wechat_pay);

				pringUtil.type = "公众号支付";
			} else {
				pringUtil = new PrintUtil(getApplicationContext(),
						R.drawable.icon_jingdong_pay);
				pringUtil.type = "公众号支付";
			}

			// 订单实收金额
			pringUtil.realityMoney = MyUtil.getTwoPointNumber(Float
							.parseFloat(data.getString("order_price")));
         
			// 打印优惠信息
			if (!data.isNull("discount")) {
				JSONArray array = data.getJSONArray("discount");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					// Entries whose discount_fee parses to zero are left off the receipt. So
					// "0.00" is skipped, while "5.00" adds the line "name:5.00" using the raw fee
					// string.
					if (Float.parseFloat(object.getString("discount_fee")) != 0){
						pringUtil.printlists.add(object.getString("discount_name")
								+ ":" + object.getString("discount_fee"));
					}
				}

			}
			
			// 订单金额
			if (!data.isNull("total_fee")) {
				pringUtil.totalMoney = MyUtil.getTwoPointNumber(data.getString("total_fee"));
			}

			// 交易时间
			if (!data.isNull("pay_time")) {
				pringUtil.time = data.getString("pay_time");
			}

			// 商户订单号
			if (!data.isNull("order_sn")) {
				pringUtil.orderNo = data.getString("order_sn");
			}

			// This choice overwrites the order_sn assigned just above. With isMerchantOrderNumber
			// off, order_sn is printed. With it on, transaction_id is used when present and
			// non-empty, otherwise order_sn. A missing order_sn keeps the number already set.
			if (!(Boolean)SPUtils.get(this, "isMerchantOrderNumber", false)) {
				pringUtil.orderNo = data.optString("order_sn", pringUtil.orderNo);
			} else {
				if(!data.isNull("transaction_id")){
					String order_id=data.getString("transaction_id");
					if(TextUtils.isEmpty(order_id)){
						pringUtil.orderNo = data.optString("order_sn", pringUtil.orderNo);
					}else{
						pringUtil.orderNo = data.getString("transaction_id");
					}
				}else{
					pringUtil.orderNo = data.optString("order_sn", pringUtil.orderNo);
				}
			}
			// 会员余额
			if (!data.isNull("member_blance")) {
				pringUtil.memberBalance = data.getString("member_blance");
			}
			// Defaults to true when the setting was never saved; when it is off, the receipt is
			// filled but not printed.
			Boolean isAutoPrint = (Boolean) SPUtils.get(getApplicationContext(), "isAutoPrint", true);
			if (isAutoPrint) {
				// This runs on the IntentService worker thread, so the ten-second wait inside
				// printService between two copies blocks only this intent and any intents queued
				// after it.
				pringUtil.printService();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

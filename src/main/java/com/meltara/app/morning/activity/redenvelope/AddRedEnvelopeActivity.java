/*
 * Collects a red envelope batch (count, amount per envelope, optional minimum spend) and a set of
 * stores, checks the values, and posts them to the add-red-packet endpoint. init binds the views
 * and initView styles the three input rows. setListener wires three controls: a switch that shows
 * or hides the minimum-spend row, a store picker started for a result, and the submit button. The
 * picker's reply is kept as the raw stores string, handed back to the picker on each launch, and
 * sent as the shops parameter. On a 200 result the screen sets RESULT_OK and finishes.
 */
package com.meltara.app.morning.activity.redenvelope;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.RedPackageSelectStoreActivity;
import com.meltara.app.morning.bean.StoreData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRedEnvelopeActivity extends BaseActivity {

    private RelativeLayout selectStore;

    private Button submitButton;
    private LeftRightItem itemimitConsume;
    private LeftRightItem itemNum;
    private LeftRightItem itemMoney;

    /**
     * Raw store selection returned by the picker; it stays null until a pick comes back, and while
     * it is empty submit stops at the store check.
     */
    private String stores;
    private List<StoreData.DataEntity> list;
    private List<TextView> textViewList;
    private ImageView limitIv;

    public AddRedEnvelopeActivity() {
        super(R.layout.activity_add_red_envelope);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("添加红包");
        // Uses the item views assigned in init, so init must run before this method. The amount
        // row accepts decimals; the count row below accepts digits only.
        itemMoney.setValueHint("最低1元").setValueHintColor(0xff828282).setValueGravity(Gravity.RIGHT).setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL).setValueFilters(15);
        itemNum.setValueHint("至少1个").setValueHintColor(0xff828282).setValueGravity(Gravity.RIGHT).setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER).setValueFilters(15);
        // The minimum-spend row is hidden by the layout until the switch turns it on, and it gets
        // no length filter here.
        itemimitConsume.setValueHint("请输入最低消费金额").setValueHintColor(0xff828282).setValueGravity(Gravity.RIGHT).setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    protected void init() {
        submitButton = (Button) findViewById(R.id.submitButton);
        itemimitConsume = (LeftRightItem) findViewById(R.id.read_envelope_item_limit_consume);
        itemNum = (LeftRightItem) findViewById(R.id.read_envelope_item_num);
        itemMoney = (LeftRightItem) findViewById(R.id.read_envelope_item_money);
        limitIv = getView(R.id.read_envelope_item_limit_img);
        // the tag holds the drawable currently shown by the switch
        limitIv.setTag(R.drawable.icon_switch_off);

        selectStore = getView(R.id.select_rel);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any OK result that carries data replaces stores.
        if (resultCode == RESULT_OK && data != null) {
            stores = data.getExtras().getString("stores");
            Logger.e("stores" + stores);
        }


    }

    @Override
    protected void setListener() {
        limitIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag starts as icon_switch_off. A click with that tag shows icon_switch_on,
                // makes the minimum-spend row visible and stores icon_switch_on as the tag. The
                // next click reverses all three.
                int tag = (int) limitIv.getTag();
                limitIv.setImageResource(tag == R.drawable.icon_switch_off ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
                itemimitConsume.setVisibility(tag == R.drawable.icon_switch_off ? View.VISIBLE : View.GONE);
                limitIv.setTag(tag == R.drawable.icon_switch_off ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
            }
        });

        selectStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RedPackageSelectStoreActivity.class);
                // The current selection goes along so the picker receives what was chosen before.
                intent.putExtra("stores", stores);
                Logger.e("stores" + stores);
                startActivityForResult(intent, 100);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = itemNum.getValueText();
                String discount_amount = itemMoney.getValueText();
                String minimum = itemimitConsume.getValueText();
                // With the switch off the typed value is ignored and a minimum of "0" is sent
                // instead.
                if (itemimitConsume.getVisibility() == View.GONE){
                    minimum = "0";
                }
                // The checks run in order and only the first failure shows a toast; nothing is
                // sent unless all of them pass.
                if (TextUtils.isEmpty(num)){
                    MyUtil.showToast(mContext,"请填写红包数量",Toast.LENGTH_LONG);
                }else if (num.length() > 7){
                    MyUtil.showToast(mContext,"红包数量过多，请重新填写",Toast.LENGTH_LONG);
                }else if (TextUtils.isEmpty(discount_amount)){
                    MyUtil.showToast(mContext,"请填写红包金额",Toast.LENGTH_LONG);
                }else if (Integer.parseInt(num) < 1){
                    MyUtil.showToast(mContext,"红包个数最低一个",Toast.LENGTH_LONG);
                }else if (".".equals(discount_amount) || Float.parseFloat(discount_amount) < 1.0f){
                    MyUtil.showToast(mContext,"红包最低金额1元",Toast.LENGTH_LONG);
                }else if (TextUtils.isEmpty(minimum)){
                    MyUtil.showToast(mContext,"请填写最低消费",Toast.LENGTH_LONG);
                }else if (minimum.length() > 7){
                    MyUtil.showToast(mContext,"最低消费金额过大，请重新填写",Toast.LENGTH_LONG);
                }else if (TextUtils.isEmpty(stores)){
                    MyUtil.showToast(mContext,"请选择店铺",Toast.LENGTH_LONG);
                }else if (discount_amount.length() > 7){
                    MyUtil.showToast(mContext,"红包金额过大，请重新填写",Toast.LENGTH_LONG);
                }else {
                    // Sends the four fields exactly as typed, with no number formatting.
                    HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_REDPACKET_ADDREDPACKET, "URL_REDPACKET_ADDREDPACKET");
                    httpUtil.add("num",num);
                    httpUtil.add("discount_amount",discount_amount);
                    httpUtil.add("minimum",minimum);
                    httpUtil.add("shops",stores);
                    httpUtil.send(new HttpInterface.HttpUtilListener() {
                        @Override
                        public void Operation(JSONObject response, int key, int posTag) throws JSONException {
                            // Any result other than 200 shows the server's msg text and keeps the
                            // screen open.
                            if (response.getInt("result") == 200){
                                MyUtil.showToast(mContext, "红包添加成功", Toast.LENGTH_LONG);
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                MyUtil.showToast(mContext,response.getString("msg"),Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void ErrOperation(VolleyError error, int key, int posTag) {

                        }
                    });
                }
            }
        });

    }
}

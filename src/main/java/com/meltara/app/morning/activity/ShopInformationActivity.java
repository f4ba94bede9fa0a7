/*
 * Shows the business licence details: scope, number and name. In initView it sends a request to
 * Config.URL_GET_VERIAC_INFO through its own HttpUtil and listener. The content area is hidden in
 * init and shown again only when the reply has result 200, which then fills three CommonItem rows.
 */
package com.meltara.app.morning.activity;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInformationActivity extends BaseActivity {

    private CommonItem common_bianhao,common_space,common_mingcheng;

    public ShopInformationActivity() {
        super(R.layout.activity_shop_information);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("经营信息");
        // Keeps the content hidden until a successful reply arrives, so empty rows are never
        // shown.
        hideFrameLayout();
        common_bianhao = (CommonItem) findViewById(R.id.common_bianhao);
        common_space =  (CommonItem) findViewById(R.id.common_space);
        common_mingcheng =  (CommonItem) findViewById(R.id.common_mingcheng);
    }

    @Override
    protected void initView() {
        HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_GET_VERIAC_INFO, TAG);
        mHttpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int posTag, int flag) throws JSONException {
                // On success, each row gets a label and the matching data field, with size 16 text
                // in a dark label colour and a grey value colour. Any other result only shows the
                // server's msg, and the content stays hidden.
                if (json.getInt("result") == 200) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    showFrameLayout();
                    common_space.setLeftText("经营范围", 16, 0xcc1f1f1f).setRightText(jsonObject.getString("licenseRound"), 16, 0xff848484);
                    common_bianhao.setLeftText("营业执照编号", 16, 0xcc1f1f1f).setRightText(jsonObject.getString("licenseNo"), 16, 0xff848484);
                    common_mingcheng.setLeftText("营业执照名称", 16, 0xcc1f1f1f).setRightText(jsonObject.getString("licenseName"), 16, 0xff848484);
                } else {
                    MyUtil.showToast(mContext, json.getString("msg"), 1);
                }
            }

            @Override
            public void ErrOperation(VolleyError verr, int posTag, int flag) {
            }
        });
    }

    @Override
    protected void setEvent() {

    }


    @Override
    protected void setListener() {
    }

}

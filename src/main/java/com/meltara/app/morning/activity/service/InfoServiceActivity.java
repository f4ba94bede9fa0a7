/*
 * Displays the details of one member service, received as a MainServiceData parcel, and lets the
 * user close that service. init reads the "data" extra and looks up the views, and initView fills
 * them from that object. The close flow and the title bar's order button both take the service id
 * from the same object. Confirming the close dialog posts the id to the close-service endpoint. On
 * a 200 result the activity sets RESULT_OK and finishes, which MainServiceActivity uses to hide
 * its service card.
 */
package com.meltara.app.morning.activity.service;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.MainServiceData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 思路：把传入的数据加载至控件中显示
 */
public class InfoServiceActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

    private ImageView headImageView;
    private TextView infoTextView;
    private CommonItem createTiemCommonItem;
    private CommonItem danjiaCommonItem;
    private CommonItem kucunCommonItem;
    private CommonItem yuliangCommonItem;
    private CommonItem shopCommonItem;
    private RelativeLayout headRelativeLayout;
    private Button closeButton ;

    private MainServiceData mainServiceData;

    public InfoServiceActivity() {
        super(R.layout.activity_service_info);
    }

    @Override
    protected void init() {
        // Every later method reads this object, so the "data" extra must be present and must carry
        // a non-null inner data bean.
        mainServiceData = getIntent().getParcelableExtra("data");

        headRelativeLayout = findViewById(R.id.headRelativeLayout);
        headImageView = findViewById(R.id.headImageView);
        createTiemCommonItem = findViewById(R.id.createTiemCommonItem);
        shopCommonItem = findViewById(R.id.shopCommonItem);
        infoTextView = findViewById(R.id.infoTextView);
        danjiaCommonItem = findViewById(R.id.danjiaCommonItem);
        kucunCommonItem = findViewById(R.id.kucunCommonItem);
        yuliangCommonItem = findViewById(R.id.yuliangCommonItem);
        closeButton=findViewById(R.id.closeButton);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("服务详情");
        mTitleBar.setRightText("订单");

        // All five rows share one style: a dark label on the left, the value on the right in
        // lighter grey, height 45, and click color change on.
        createTiemCommonItem.setLeftText("创建时间", 16, 0xff2b2b2b).setRightText(mainServiceData.getData().getCreateTime(), 16, 0xcc757575).setPaddingg(0, 13, 0, 0).setClickColorChange(true).setHeight(45);
        shopCommonItem.setLeftText("服务门店", 16, 0xff2b2b2b).setRightText(mainServiceData.getData().getStore(), 16, 0xcc757575).setPaddingg(0, 13, 0, 0).setClickColorChange(true).setHeight(45);
        danjiaCommonItem.setLeftText("单价", 16, 0xff2b2b2b).setRightText(mainServiceData.getData().getMoney(), 16, 0xcc757575).setPaddingg(0, 13, 0, 0).setClickColorChange(true).setHeight(45);
        // Stock and surplus are turned into text by concatenation before being passed as the
        // right-hand value.
        kucunCommonItem.setLeftText("库存", 16, 0xff2b2b2b).setRightText(mainServiceData.getData().getStock()+"", 16, 0xcc757575).setPaddingg(0, 13, 0, 0).setClickColorChange(true).setHeight(45);
        yuliangCommonItem.setLeftText("余量", 16, 0xff2b2b2b).setRightText(mainServiceData.getData().getSurplus()+"", 16, 0xcc757575).setPaddingg(0, 13, 0, 0).setClickColorChange(true).setHeight(45);

        infoTextView.setText(MyUtil.ToDBC(mainServiceData.getData().getTitle()));
        // Universal Image Loader fetches the image URL and puts it into the header image view.
        ImageLoader.getInstance().displayImage(mainServiceData.getData().getImage(), headImageView);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button confirms and the left button cancels. Only the right button's
                // callback sends the close request.
                new DialogFactory().getDialog(mContext, "确认关闭当前会员服务？", "取消", "确定", new DialogFactory.MDialogListener() {

                    @Override
                    public void rightbt(int action) {
                    	HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MEMBER_CLOSE_SERVICE, "URL_MEMBER_CLOSE_SERVICE");
                    	// The service id is converted to a string because request parameters are
                    	// added as text.
                    	httpUtil .add("id", mainServiceData.getData().getId()+"");
                        // This activity is the listener, so the server's reply arrives in
                        // Operation below.
                        httpUtil.send(InfoServiceActivity.this);
                    }

                    @Override
                    public void leftbt(int action) {
                    }
                });
            }
        });
    }

    @Override
    public void rightClick(View v) {
        // The title bar's "订单" text opens the order list for this service. It passes the id as the
        // "id" extra, which OrderServiceActivity reads in init.
        Bundle bundle=new Bundle();
        bundle.putString("id", mainServiceData.getData().getId()+"");
        gotoActivity(OrderServiceActivity.class, bundle);
    }

    @Override
    public void Operation(JSONObject jsonObject, int action, int type) throws JSONException {
        // On 200, RESULT_OK tells the caller that the service was closed, the server message is
        // shown, and finish returns to the caller. Any other result only shows the message, and
        // the screen stays open.
        if (jsonObject.getInt("result")==200) {
            setResult(RESULT_OK);
            MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
            finish();
        } else {
            MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
        }
    }

    @Override
    public void ErrOperation(VolleyError error, int action, int type) {
    }
}

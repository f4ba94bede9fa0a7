/*
 * Shows a terms page with a bottom bar of cancel and agree buttons, and keeps the user on it until
 * one is chosen. initView adds that bar below the inherited page content and hides the title bar's
 * left button; the empty leftClick override also makes that button do nothing. Agreeing asks for
 * confirmation, then posts the protocol id and version taken from the intent extras, and the page
 * closes only when the server answers with result 200. Cancelling calls MyUtil.exitLoadData,
 * closes HomePageActivity and opens LoadActivity.
 */
package com.meltara.app.morning.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 条款页面
 */
public class AgreementActicity extends Html5 {

    private LinearLayout contain;

    private TextView cancel;

    private TextView agree;

    @Override
    public void leftClick(View view) {

    }

    @Override
    protected void initView() {
        super.initView();
        // Clears the right-hand text so the title bar shows no right action; rightClick is also
        // overridden to do nothing.
        mTitleBar.setRightText("");
        mTitleBar.setLeftVisibility(false);
        contain = getView(R.id.html5_contain);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // The bar is inflated without a parent, so its size comes from the params passed to
        // addView: full width, and 46dp converted to pixels.
        View view = layoutInflater.inflate(R.layout.layout_agreement_bottom_bt, null);
        cancel = (TextView) view.findViewById(R.id.agreement_cancel);
        agree = (TextView) view.findViewById(R.id.agreement_agree);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                ,DensityUtils.dp2px(mContext,46));
        contain.addView(view,params);
    }

    @Override
    protected void setListener() {
        super.setListener();
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory mDialogFactory = new DialogFactory();
                mDialogFactory.getDialog(mContext, "我同意接受此条款和条件",
                        "取消", "同意", new DialogFactory.MDialogListener() {
                            @Override
                            public void leftbt(int FLUTTER_DIALOG) {

                            }

                            @Override
                            public void rightbt(int FLUTTER_DIALOG) {
                                // The post is sent only after the dialog's right button confirms.
                                // Request code 0 comes back as the key in httpOperation.
                                postHttp(Config.URL_SETPROTOCOL, 0, true);
                            }
                        });
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.exitLoadData(mContext);
                // HomePageActivity is closed through the activity registry before LoadActivity
                // starts, and this page finishes last, so none of the three is left behind
                // LoadActivity.
                AppManager.getAppManager().finishActivity(HomePageActivity.class);
                gotoActivity(LoadActivity.class, null);
                AgreementActicity.this.finish();
            }
        });

    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    protected void addHttpParams(HttpUtil util, int HTTP_DEFAULT_POST) {
        // The launching intent must carry extras: getExtras() returns null otherwise, and this
        // line throws. A missing key is sent as a null value.
        util.add("protocolId", getIntent().getExtras().getString("protocolId"));
        util.add("protocolVersion", getIntent().getExtras().getString("protocolVersion"));
    }

    @Override
    protected void httpOperation(JSONObject responsetxt, int key, int posTag) throws JSONException {
        int result = responsetxt.getInt("result");
        // Any other result leaves the user on the page with no message, and a response without a
        // "result" field throws JSONException.
        if (result == 200){
            AgreementActicity.this.finish();
        }
    }
}

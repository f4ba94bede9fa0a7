/*
 * Lets a merchant view and edit the member card template: name, service phone, usage notes, an
 * optional stock limit and a card colour. setEvent registers the swatch builder and loads the
 * saved template, which fills the form and, when a colour is stored, sets currentColor.
 * currentColor is shared by the swatches, the preview opened from the title bar's right button and
 * the submit step. limitIv's tag holds the stock switch state, read by both the toggle and submit.
 * Submit checks the fields in order and posts them, closing the screen on a 200 result.
 */
package com.meltara.app.morning.activity.member;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.MCardTpl;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.loadImage.ImageLoader;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员模板设置
 */
public class MemberTemplateActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView colorCancelTv;
    private TextView colorConfirmTv;
    private LinearLayout colorContain;// 颜色选择
    private RelativeLayout colorContainRel;
    private Button submitButton;

    /**
     * Bottom dialog holding the swatch row and its cancel and confirm buttons; it is built once in
     * init and reused on every open.
     */
    private Dialog colorDialog;
    private LeftRightItem templateName;// 模板名称
    private LeftRightItem templatePhone;// 模板电话
    private EditText instructionEt;// 使用说明
    private LeftRightItem backNum;// 库存数量
    private ListViewItem templateColor;// 模板颜色
    /**
     * Same view id as templateColor; this reference receives the click that opens the colour
     * dialog.
     */
    private ListViewItem colorItem;
    private ImageView limitIv;// 限制开关
    private ImageView colorIv;
    /**
     * Twelve hex strings parsed with Color.parseColor; list order sets swatch order, and index 0
     * gets the initial highlight.
     */
    private List<String> colors;// 颜色值
    private ImageLoader imageLoader;
    /**
     * Hex string of the chosen colour. It is null until the server returns one or a swatch is
     * tapped, and both preview and submit require it.
     */
    private String currentColor;
    /**
     * Header image URL from the saved template, used only by the preview.
     */
    private String headImg;
    private final int TEMPLATE_COLOR_COUNT = 11;// 最多同时展示颜色的个数
    private View scroll;

    public MemberTemplateActivity() {
        super(R.layout.activity_member_template);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("模板设置");
        mTitleBar.setRightText("预览");
        // The dialog content is inflated once here so its views can be wired in setListener before
        // the dialog is ever shown.
        View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_select_tempalte_color, null);
        colorCancelTv = (TextView) dialogView
                .findViewById(R.id.member_template_color_cancel);
        colorConfirmTv = (TextView) dialogView
                .findViewById(R.id.member_template_color_confirm);
        colorContain = (LinearLayout) dialogView
                .findViewById(R.id.member_template_color_lin);
        colorContainRel = (RelativeLayout) dialogView
                .findViewById(R.id.color_contain);
        submitButton = (Button) findViewById(R.id.submitButton);
        scroll = dialogView.findViewById(R.id.member_template_color_scroll);
        colorDialog = new DialogFactory().getBottomDialog(mContext, dialogView);

        // 可选的12种颜色
        colors = Arrays.asList("#63B359", "#2C9F67", "#509FC9", "#5885CF",
                "#9062C0", "#D09A45", "#EE903C", "#F08500", "#DD6549",
                "#CC463D", "#CF3E36", "#5E6671");
    }

    @Override
    protected void initView() {
        colorItem = (ListViewItem) this.getView(R.id.member_template_color);

        templateColor = (ListViewItem) findViewById(R.id.member_template_color);
        backNum = (LeftRightItem) findViewById(R.id.member_activity_backconu);
        templatePhone = (LeftRightItem) findViewById(R.id.member_template_phone);
        templateName = (LeftRightItem) findViewById(R.id.member_template_name);// 模板名称
        instructionEt = (EditText) this.getView(R.id.member_template_instruction);
        limitIv = (ImageView) this
                .getView(R.id.member_template_limit_stock_img);
        // The tag, not the image, records the switch state. It starts as off so that the toggle
        // and submit work even if the template request never returns.
        limitIv.setTag(R.drawable.icon_switch_off);
        colorIv = (ImageView) this.getView(R.id.member_template_color_img);
        colorIv.setBackgroundColor(Color.BLACK);
        templateName.setValueHintColor(0xffc9c9c9)
                .setValueHint("在此处可编辑会员卡名称").setValueFilters(50);
        templatePhone.setValueHintColor(0xffc9c9c9).setValueHint("在此处可编辑您的号码")
                .setValueInputTypeNumber(InputType.TYPE_CLASS_PHONE)
                .setValueFilters(13);
        templateColor.setValueHintColor(0xffc9c9c9).setValueHint("请选择");
        backNum.setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER).setValueFilters(14);

    }

    @Override
    protected void setEvent() {
        // initColorScrollView only registers a layout listener; the swatches are created later,
        // when layout runs.
        initColorScrollView();
        getDefaultTemplate();// 获取默认模版
    }

    /**
     * 获取默认模版
     */
    private void getDefaultTemplate() {
        // The response is parsed whole into MCardTpl with Gson.
        HttpUtil httpUtil = new HttpUtil(mContext,
                Config.URL_MEMBER_GETUSERMEMBERCARDINFO,
                "URL_MEMBER_GETUSERMEMBERCARDINFO");
        httpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject obj, int key, int posTag)
                    throws JSONException {
                MCardTpl tpl = new Gson().fromJson(obj.toString(),
                        MCardTpl.class);
                if (tpl.getResult() == 200) {
                    MCardTpl.DataEntity data = tpl.getData();
                    templateName.setValueText(data.getTitle());
                    templatePhone.setValueText(data.getServicePhone());
                    instructionEt.setText(data.getDescription());
                    // A quantity of 0 means no stock limit, so the switch is set off and the count
                    // hidden; any other value turns the switch on and shows the number.
                    if (data.getQuantity() == 0) {
                        limitIv.setImageResource(R.drawable.icon_switch_off);
                        backNum.setVisibility(View.GONE);
                        limitIv.setTag(R.drawable.icon_switch_off);
                    } else {
                        limitIv.setImageResource(R.drawable.icon_switch_on);
                        backNum.setVisibility(View.VISIBLE);
                        backNum.setValueText(data.getQuantity() + "");
                        limitIv.setTag(R.drawable.icon_switch_on);
                    }
                    headImg = data.getHeaderpic();
                    // A saved server colour becomes the current selection, so preview and submit work
                    // without opening the picker. The highlight on the first swatch is only visual
                    // and does not set currentColor.
                    if (!TextUtils.isEmpty(data.getColor())) {
                        currentColor = data.getColor();
                        colorIv.setBackgroundColor(Color.parseColor(data.getColor()));
                    }
                } else {
                    MyUtil.showToast(mContext, tpl.getMsg(), Toast.LENGTH_LONG);
                }
            }

            // Network failures are ignored, so the form keeps its empty fields and the switch
            // stays off.
            @Override
            public void ErrOperation(VolleyError arg0, int key, int posTag) {
            }

        });
    }

    @Override
    public void rightClick(View view) {
        // The loader is created on the first preview and reused afterwards.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(mContext);
        }
        // Without a colour, the preview button does nothing.
        if (currentColor != null) {
            View view2 = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_member_card_preview, null);
            LinearLayout contentLayout = (LinearLayout) view2
                    .findViewById(R.id.contentLayout);
            TextView carNameTextView = (TextView) view2
                    .findViewById(R.id.carNameTextView);
            ImageView headImageView = (ImageView) view2
                    .findViewById(R.id.headImageView);
            carNameTextView.setText(templateName.getValueText());
            imageLoader.DisplayImage(headImg, headImageView);
            contentLayout.setBackgroundColor(Color.parseColor(currentColor));
            // The dialog is shown before its window content is replaced, because AlertDialog
            // installs its own content when first shown.
            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(view2);
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void initColorScrollView() {
        // Swatch size depends on the scroll view's width, which is known only after layout.
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first so the swatches are added only once, even
                        // though adding them triggers further layout passes; API 16 renamed the
                        // removal method.
                        if (Build.VERSION.SDK_INT >= 16) {
                            scroll.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            scroll.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        int w = scroll.getWidth();
                        int childC = colors.size();
                        // With 12 colours the divisor is capped at 11. A 1100 px wide scroll gives
                        // 100 px squares, and 12 of them span 1200 px, so the last swatch must be
                        // scrolled into view.
                        final int childW = w
                                / (childC > TEMPLATE_COLOR_COUNT ? TEMPLATE_COLOR_COUNT
                                : childC);
                        // Every click listener closes over this array so it can clear the other
                        // swatches' selection marks.
                        final ImageView imgs[] = new ImageView[childC];
                        for (int i = 0; i < childC; i++) {// 添加 子view
                            final int position = i;
                            final ImageView img = new ImageView(mContext);
                            img.setBackgroundColor(Color.parseColor(colors
                                    .get(i)));
                            colorContain.addView(img, childW, childW);
                            imgs[i] = img;
                            if (i == 0) {// 首个设为被选中的
                                img.setImageResource(R.drawable.bg_color_select);
                            }
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Clears the mark from every swatch and then marks only the
                                    // tapped one, so exactly one swatch appears selected.
                                    for (int j = 0; j < imgs.length; j++) {
                                        imgs[j].setImageDrawable(new ColorDrawable(
                                                Color.TRANSPARENT));
                                    }
                                    // The selection takes effect here, at once; confirm only
                                    // repaints colorIv, and cancel does not undo it.
                                    currentColor = colors.get(position);
                                    img.setImageResource(R.drawable.bg_color_select);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void setListener() {
        colorCancelTv.setOnClickListener(this);
        colorConfirmTv.setOnClickListener(this);
        colorItem.setOnClickListener(this);
        limitIv.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.submitButton:// 提交按钮
                final String title = templateName.getValueText();
                final String phone = templatePhone.getValueText();
                String description = instructionEt.getText().toString();
                // Checks run in order (name, phone, notes, colour) and stop at the first failure
                // with a toast; a name over 20 characters or a phone over 13 is rejected.
                if (TextUtils.isEmpty(title)) {
                    MyUtil.showToast(mContext, "会员卡名称不能为空！",
                            Toast.LENGTH_LONG);
                    return;
                } else if (title.length() > 20) {
                    MyUtil.showToast(mContext, "会员卡名称最多20个字！",
                            Toast.LENGTH_LONG);
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    MyUtil.showToast(mContext, "客服电话不能为空！",
                            Toast.LENGTH_LONG);
                    return;
                } else if (phone.length() > 13) {
                    MyUtil.showToast(mContext, "客服电话最多13位！",
                            Toast.LENGTH_LONG);
                    return;
                }

                if (TextUtils.isEmpty(description)) {
                    MyUtil.showToast(mContext, "使用说明不能为空！",
                            Toast.LENGTH_LONG);
                    return;
                }


                if (TextUtils.isEmpty(currentColor)) {
                    MyUtil.showToast(mContext, "您还未选择会员卡模板颜色！",
                            Toast.LENGTH_LONG);
                    return;
                }

                HttpUtil httpUtil = new HttpUtil(mContext,
                        Config.URL_MEMBER_SETTEMPLATE,
                        "URL_MEMBER_SETTEMPLATE");
                httpUtil.add("title", title);
                httpUtil.add("service_phone", phone);
                httpUtil.add("description", description);
                // 判断是否开启限制库存
                if (((Integer) limitIv.getTag()) == R.drawable.icon_switch_on) {
                    httpUtil.add("quantity", backNum.getValueText());
                } else {
                    httpUtil.add("quantity", "0");
                }
                httpUtil.add("color", currentColor);
                httpUtil.send(new HttpInterface.HttpUtilListener() {
                    @Override
                    public void Operation(JSONObject obj, int key, int posTag)
                            throws JSONException {
                        // Either way the server's msg is shown; only a 200 result closes the
                        // screen.
                        if (obj.getInt("result") == 200) {
                            MyUtil.showToast(mContext, obj.getString("msg"),
                                    Toast.LENGTH_LONG);
                            finish();
                        } else {
                            MyUtil.showToast(mContext, obj.getString("msg"),
                                    Toast.LENGTH_LONG);
                        }
                    }

                    // A network failure gives no message and leaves the form open for another try.
                    @Override
                    public void ErrOperation(VolleyError arg0, int key,
                                             int posTag) {
                    }
                });
                break;
            case R.id.member_template_limit_stock_img:
                // The old state is read once and all three updates derive from it: off becomes on
                // with the count shown, and on becomes off with it hidden.
                int switchvalue = (Integer) limitIv.getTag();
                limitIv.setImageResource(switchvalue == R.drawable.icon_switch_off ? R.drawable.icon_switch_on
                        : R.drawable.icon_switch_off);
                backNum.setVisibility(switchvalue == R.drawable.icon_switch_off ? View.VISIBLE
                        : View.GONE);
                limitIv.setTag(switchvalue == R.drawable.icon_switch_off ? R.drawable.icon_switch_on
                        : R.drawable.icon_switch_off);
                break;
            case R.id.member_template_color:// 颜色选择
                colorDialog.show();
                break;
            case R.id.member_template_color_cancel:// 取消
                // Cancel only closes the dialog; colorIv is left as it was, while currentColor
                // keeps the last tapped swatch.
                colorDialog.dismiss();
                break;
            case R.id.member_template_color_confirm:// 确认
                colorDialog.dismiss();
                // 未取得或未选择颜色时不更新
                if (!TextUtils.isEmpty(currentColor)) {
                    colorIv.setBackgroundColor(Color.parseColor(currentColor));
                }
                break;

            default:
                break;
        }
    }
}

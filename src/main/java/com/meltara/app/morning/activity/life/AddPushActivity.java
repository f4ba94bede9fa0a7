/*
 * Builds a push message from an optional cover image, a title, a summary of up to 80 characters
 * and one store. selectedShopClick opens a store picker, whose store id and name come back through
 * onActivityResult. The same callback hands every result to the photo dialog, which records the
 * chosen image's local path in imagePath. submitClick checks the fields against that shared state.
 * With an image, it uploads the image first and posts the message with the returned path. Without
 * one, it asks for confirmation and posts with an empty picture.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AUtils;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.UploadPhotoUtil;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.UploadPhotoDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 添加推送
 */
public class AddPushActivity extends BaseActivity {
    /**
     * Store id from the picker; -1 means none is chosen yet, and submitClick blocks on it.
     */
    private int selected = -1;
    /**
     * Local path of the chosen cover image; an empty path means text only, which drops the title
     * checks and skips the upload.
     */
    private String imagePath = "";

    /**
     * Request code that marks a result as coming from the store picker.
     */
    private static final byte SELECT_SHOP = 0x0f;

    private UploadPhotoDialog photoDialog;
    private ImageView coverImageView;
    private EditText contentEditText;
    private TextView numberTextView;
    private String shopName;

    public AddPushActivity() {
        super(R.layout.activity_add_push);
    }

    @Override
    protected void init() {
        // The dialog is created here and again in onActivityResult if missing, because its picture
        // results arrive through that callback.
        photoDialog = new UploadPhotoDialog(mContext, 1.8f, null);
        coverImageView = findViewById(R.id.coverImageView);
        numberTextView = findViewById(R.id.numberTextView);
        contentEditText = findViewById(R.id.contentEditText);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("推送消息");
    }

    @Override
    protected void setEvent() {
        setTopText();
    }

    private void setTopText() {
        // Inflates a 50dp banner over the page, slides it in, and fades it out 5000 ms later.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.push_top_textview, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 50));
        mRelativeLayout.addView(view, lp);
        // 开始动画效果
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.translate_top_in_800);
        view.startAnimation(animation);
        // 隐藏TopText
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                AUtils.goneViewByAlpha(view);
            }
        }, 5000);
    }

    @Override
    protected void setListener() {
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the text fires this watcher again, so a paste that reaches 83 characters
                // loses its last character on each call until 80 remain.
                if (s.length() > 80) {
                    MyUtil.showToast(mContext, "字数超过限制", Toast.LENGTH_SHORT);
                    contentEditText.setText(s.subSequence(0, s.length() - 1));
                    // Puts the cursor back at the end after the text is replaced, so typing
                    // carries on after the kept text.
                    contentEditText.setSelection(contentEditText.length());
                } else {
                    // The counter updates only within the limit; after a trim, the call fired by
                    // setText updates it.
                    numberTextView.setText((80 - s.length()) + "");
                }
            }
        });
    }

    /**
     * Sends the current store id and name to the picker and waits under SELECT_SHOP.
     */
    public void selectedShopClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("selected", selected);
        bundle.putString("shopName", shopName);
        gotoActivityForResult(LifeSelectShop2Activity.class, bundle, SELECT_SHOP);
        overridePendingTransition(R.anim.translate_right_in_400, R.anim.none_anim);
    }

    public void submitClick(View v) {
        final String title = getViewText(R.id.titleEditText);
        final String content = getViewText(R.id.contentEditText);

        // The title must be present and at most 16 characters only when an image is chosen. A
        // text-only push skips both title checks. The summary and store checks apply in every
        // case, in the order shown.
        if (!TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(title)) {
            MyUtil.showToast(mContext, "标题不能为空", Toast.LENGTH_LONG);
        } else if (!TextUtils.isEmpty(imagePath) && title.length() > 16) {
            MyUtil.showToast(mContext, "标题不能超过16个字", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(content)) {
            MyUtil.showToast(mContext, "摘要不能为空", Toast.LENGTH_LONG);
        } else if (content.length() > 80) {
            MyUtil.showToast(mContext, "摘要不能超过80个字", Toast.LENGTH_LONG);
        } else if (selected == -1) {
            MyUtil.showToast(mContext, "还未选择门店", Toast.LENGTH_LONG);
        } else {
            // With an image, the message is sent only after the upload reports the server path;
            // without one, the confirmation dialog decides.
            if (!TextUtils.isEmpty(imagePath)) {
                UploadPhotoUtil uploadPhotoUtil = new UploadPhotoUtil(mContext);
                uploadPhotoUtil.upload(Config.URL_UTIL_UTTOKEN, imagePath, new UploadPhotoUtil.UploadUtilListener() {
                    @Override
                    public void complete(String path) {
                        sendHttp(title, content, path, false);
                    }
                });
            } else {
                // Only the right button sends the message, with an empty picture path and true as
                // the last argument; the left button does nothing.
                new DialogFactory().getDialog(mContext, "提示",
                        "您还未上传图片，不上传图片将以单文字方式推送",
                        "取消", "确定",
                        new DialogFactory.MDialogListener() {
                            @Override
                            public void leftbt(int type) {

                            }

                            @Override
                            public void rightbt(int type) {
                                sendHttp(title, content, "", true);
                            }
                        });
            }
        }
    }

    /**
     * Posts the message fields with the picture path. b is passed straight to send, false after an
     * upload and true for a text-only push. Both callbacks dismiss the shared HttpDialog.
     */
    private void sendHttp(String title, String content, String path, boolean b) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MESSAGE_ADD, TAG);
        httpUtil.add("title", title);
        httpUtil.add("discribe", content);
        httpUtil.add("storeId", selected + "");
        httpUtil.add("pic", path);
        httpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject jsonObject, int openid, int posTag) throws JSONException {
                HttpDialog.dismiss();
                // On 200 the caller gets RESULT_OK and the screen closes; the server's message is
                // shown whether or not the post succeeded.
                if (jsonObject.getInt("result") == 200) {
                    setResult(RESULT_OK);
                    finish();
                }
                MyUtil.showToast(mContext, jsonObject.getString("msg"), Toast.LENGTH_LONG);
            }

            @Override
            public void ErrOperation(VolleyError volleyError, int path, int posTag) {
                HttpDialog.dismiss();
            }
        }, b);
    }

    public void imgClick(View v) {
        photoDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == SELECT_SHOP) {
            // A missing id falls back to 0, not -1, so the submit check would then pass.
            selected = data.getIntExtra("selected", 0);
            shopName = data.getStringExtra("shopName");
            setTextViewString(R.id.nameTextView, shopName);
        }
        // Every result is also passed to the photo dialog. On success it shows the bitmap and
        // stores its path for submitClick.
        if (photoDialog == null) {
            photoDialog = new UploadPhotoDialog(mContext, 1.8f, null);
        }
        photoDialog.onActivityResult(requestCode, resultCode, data, new UploadPhotoDialog.OnGetImageSuccessListener() {
            @Override
            public void success(Bitmap bitmap, String path) {
                coverImageView.setImageBitmap(bitmap);
                imagePath = path;
            }
        });
    }
}

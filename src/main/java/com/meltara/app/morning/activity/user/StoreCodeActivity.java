/*
 * Shows a QR code for the store whose id and name are kept in SPUtils under storeCodeSelectId and
 * storeCodeSelectName, and lets the user save the code panel as a JPEG. On start, init picks a
 * store. With a saved id it posts request 1 for the code. Role 0 with no id opens
 * LifeStoreCodeSelect and closes this screen. Any other role with no id posts request 3 to fetch a
 * store list. httpOperation turns a request 1 reply into the QR image, and a request 3 reply into
 * a stored selection followed by request 1. addHttpParams sends the stored id with every request,
 * and saving the panel relies on the size captured after layout.
 */
package com.meltara.app.morning.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeStoreCodeSelect;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.PrintUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户二维码
 */

public class StoreCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView saveStoreCode, storeCodeChange, cancel, storeName, printHint;
    private ImageView codeImg;
    /**
     * Set while a save runs; a second tap on the save button during that time only shows a toast.
     */
    private boolean isSaveIng = false;
    private PrintUtil printUtil;
    /**
     * Size of store_code_lin measured after its first layout. Both stay 0 until the runnable
     * posted in initView has run, and convertViewToBitmap lays the view out at this size.
     */
    private int height, width;

    public StoreCodeActivity() {
        super(R.layout.activity_store_code);
    }

    @Override
    protected void init() {
        mTitleBar.setVisibility(View.GONE);
        // Role 0 must pick a store itself: with no saved id it opens the picker with request 10
        // and finishes this activity at once.
        if ((int) SPUtils.get(mContext, "role", -1) == 0) {
            if (SPUtils.get(mContext, "storeCodeSelectId", "").equals("")) {
                gotoActivityForResult(LifeStoreCodeSelect.class, null, 10);
                finish();
            } else {
                postHttp(Config.URL_STORE_IDURL, 1, true);
            }
        } else {
            // Other roles without a saved store ask the server for a store list (request 3).
            // httpOperation saves an entry from that list before loading the code.
            if (SPUtils.get(mContext, "storeCodeSelectId", "").equals("")) {
                postHttp(Config.URL_GET_GETSTOREBYSORT, 3, true);
            } else {
                postHttp(Config.URL_STORE_IDURL, 1, true);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100, started by the change button, is handled here. The picker has saved a
        // new id and name, so the code is reloaded and the label updated.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    postHttp(Config.URL_STORE_IDURL, 1, true);
                    storeName.setText((String) SPUtils.get(mContext, "storeCodeSelectName", ""));
                    break;
            }
        }
    }


    @Override
    protected void initView() {
        saveStoreCode = (TextView) findViewById(R.id.save_store_code);
        storeCodeChange = (TextView) findViewById(R.id.store_code_change);

        // Roles other than 0 cannot change store, so the change button is hidden and the save
        // button is centred in its parent instead.
        if ((int) SPUtils.get(mContext, "role", -1) != 0) {
            storeCodeChange.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            saveStoreCode.setLayoutParams(lp2);
        }
        storeName = (TextView) getView(R.id.store_name);
        codeImg = (ImageView) getView(R.id.store_code_img);
        cancel = (TextView) getView(R.id.store_code_cancel);
        printHint = (TextView) getView(R.id.print_hint);
        // PrintUtil is created and destory() is called straight away; only its printManager field
        // is then read to decide whether the print hint shows.
        printUtil = new PrintUtil(this);
        printUtil.destory();
        if (printUtil.printManager != null) {
            printHint.setVisibility(View.VISIBLE);
        } else {
            printHint.setVisibility(View.GONE);
        }


        storeName.setText((String) SPUtils.get(mContext, "storeCodeSelectName", ""));
        // Width and height are read in a posted runnable because the view has no size until layout
        // has run; reading them here directly would give 0.
        getView(R.id.store_code_lin).post(new Runnable() {
            @Override
            public void run() {
                width = getView(R.id.store_code_lin).getWidth();
                height = getView(R.id.store_code_lin).getHeight();
            }
        });
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void addHttpParams(HttpUtil http, int operationCode) {
        // Every request sends the saved store id, whatever the operation code, and an empty string
        // when none is saved.
        http.add("storeId", (String) SPUtils.get(mContext, "storeCodeSelectId", ""));
    }

    @Override
    protected void httpOperation(JSONObject json, int httpcode, int posTag) throws JSONException {
        // A result other than 200 shows the server's msg text as a toast, for either request.
        if (json.getInt("result") == 200) {
            if (httpcode == 1) {
                // Request 1: the storeId string from the reply goes to MyUtil.createQRImage. The
                // icon_store_aipay drawable is passed when the saved isAilpay flag is true, and
                // icon_scan_wechat otherwise, including when the flag is unset.
                codeImg.setImageBitmap(MyUtil.createQRImage(mContext, json.getString("storeId"),
                        (boolean) SPUtils.get(mContext, "isAilpay", false) ? R.drawable.icon_store_aipay : R.drawable.icon_scan_wechat));
            } else {
                if (json.getInt("result") == 200) {
                    // Request 3: the reply holds groups, each with its own data array of stores.
                    // Each store overwrites the saved id and name and posts a new request 1. With
                    // groups of 1 and 2 stores, three requests go out and the third store stays
                    // saved.
                    JSONArray array = json.getJSONArray("data");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONArray array2 = array.getJSONObject(i).getJSONArray("data");
                        int length2 = array2.length();
                        for (int j = 0; j < length2; j++) {
                            JSONObject object = array2.getJSONObject(j);
                            SPUtils.put(mContext, "storeCodeSelectId", object.getString("id"));
                            SPUtils.put(mContext, "storeCodeSelectName", object.getString("name"));
                            postHttp(Config.URL_STORE_IDURL, 1, true);
                            storeName.setText(object.getString("name"));
                        }
                    }
                }
            }

        } else {
            MyUtil.showToast(mContext, json.getString("msg"), 10);
        }
    }

    @Override
    protected void setListener() {
        saveStoreCode.setOnClickListener(this);
        storeCodeChange.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_code_cancel:
                finish();
                break;
            case R.id.save_store_code:
                if (isSaveIng) {
                    MyUtil.showToast(mContext, "正在保存。。。", Toast.LENGTH_SHORT);
                    return;
                } else {
                    isSaveIng = true;
                    // The panel is captured at the measured size and written by
                    // saveImageToGallery, which clears isSaveIng when it finishes.
                    Bitmap bitmap = convertViewToBitmap(getView(R.id.store_code_lin));
                    saveImageToGallery(mContext, bitmap, (String) SPUtils.get(mContext, "storeCodeSelectName", "" + System.currentTimeMillis()));
                }

                break;
            case R.id.store_code_change:
                gotoActivityForResult(LifeStoreCodeSelect.class, null, 100);
                break;
        }
    }

    public Bitmap convertViewToBitmap(View view) {
        // The layout params are kept and set back after the forced layout at width by height has
        // been cached, which asks the view for a normal layout again.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();

        view.setDrawingCacheEnabled(true);
        view.layout(0, 0, width, height);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        view.setLayoutParams(lp);
        return bitmap;
    }

    private void saveImageToGallery(Context context, Bitmap bmp, String title) {
        // Images go to a YoudianImg folder at the top of external storage, created if missing.
        File appDir = new File(Environment.getExternalStorageDirectory(), "YoudianImg");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file is named after the saved store id, or youdian when none is saved, so saving the
        // same store again overwrites the earlier file.
        String fileName = SPUtils.get(mContext, "storeCodeSelectId", "youdian") + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            new DialogFactory().getDialog(mContext, "已成功保存到相册", "确定", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new DialogFactory().getDialog(mContext, "未检测到SD卡", "确定", null);
        } catch (IOException e) {
            new DialogFactory().getDialog(mContext, "保存失败", "确定", null);
            e.printStackTrace();
        }

        // 最后通知图库更新
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        // Cleared after every outcome, a failed write included, so the save button responds again.
        isSaveIng = false;

    }

}

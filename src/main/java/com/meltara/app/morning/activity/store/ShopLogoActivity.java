package com.meltara.app.morning.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.StoreBean;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.upLoadImage.IUpLoadImageUtil;
import com.meltara.app.morning.util.upLoadImage.UpLoadImage;

import java.io.File;

/**
 * 门店logo. Started by AddStoreActivity (request 104) with the Parcelable "store" (StoreBean);
 * the caller reads back "upload_name" (the storage key) and "image_path" (the local file), the
 * same pair BusinessLicenseActivity returns. The caller implies nothing more, so this is the
 * same pick-upload-finish screen on the shared activity_operate_image layout: tap the image to
 * pick a photo, the button uploads it, "完成" returns it. ShopImagesActivity reuses it.
 */
public class ShopLogoActivity extends BaseActivity implements View.OnClickListener {

    public static final String UPLOAD_NAME = "upload_name";
    public static final String IMAGE_PATH = "image_path";

    private ImageView imageview;
    private Button submitButton;
    private UpLoadImage upLoadImage;

    /**
     * Local path of the chosen photo, and the storage key of its upload (null until uploaded).
     */
    protected String imagePath = null;
    protected String uploadName = null;

    public ShopLogoActivity() {
        super(R.layout.activity_operate_image);
    }

    /**
     * Title of the screen.
     */
    protected String getTitleText() {
        return "门店logo";
    }

    /**
     * Result key under which the local path goes back.
     */
    protected String getImagePathKey() {
        return IMAGE_PATH;
    }

    /**
     * Restores the earlier choice from the store being edited.
     */
    protected void readStore(StoreBean store) {
        uploadName = store.logo;
        imagePath = store.logoImagePath;
    }

    @Override
    protected void init() {
        imageview = (ImageView) findViewById(R.id.imageview);
        submitButton = (Button) findViewById(R.id.submitButton);
        upLoadImage = new UpLoadImage(this);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText(getTitleText());
        mTitleBar.setRightText("完成");
        StoreBean store = getIntent().getParcelableExtra("store");
        if (store != null) {
            readStore(store);
        }
        // An earlier upload is shown again, so "完成" works without uploading a second time.
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(imagePath)).toString(), imageview);
        }
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        imageview.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void rightClick(View v) {
        if (TextUtils.isEmpty(uploadName)) {
            MyUtil.showToast(mContext, "您还未上传图片!", Toast.LENGTH_LONG);
        } else {
            Intent data = new Intent();
            data.putExtra(UPLOAD_NAME, uploadName);
            data.putExtra(getImagePathKey(), imagePath);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                if (TextUtils.isEmpty(imagePath)) {
                    MyUtil.showToast(mContext, "您还未选择图片，请先选择图片再尝试", Toast.LENGTH_LONG);
                } else {
                    upLoadImage.uploadImage(Config.URL_UTIL_UTTOKEN_STORE, new IUpLoadImageUtil() {
                        @Override
                        public void complete(String key) {
                            uploadName = key;
                            MyUtil.showToast(mContext, "图片上传成功", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void error() {
                            MyUtil.showToast(mContext, "图片上传失败", Toast.LENGTH_LONG);
                        }
                    });
                }
                break;
            case R.id.imageview:
                upLoadImage.showDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        upLoadImage.dismissDialog();
        upLoadImage.dealPic(resultCode, data, imageview, 480, 800);
        // dealPic leaves the local path of the picked photo in the ImageView's tag. A cancelled
        // pick keeps the earlier photo; a new photo needs a new upload before "完成".
        String path = (String) imageview.getTag();
        if (!TextUtils.isEmpty(path) && !path.equals(imagePath)) {
            imagePath = path;
            uploadName = null;
        }
    }
}

/*
 * Lets the user pick a business-license photo, upload it, and hand both the local path and the
 * uploaded file name back to the caller. A path passed in under IMAGE_PATH is shown at once and
 * the matching UPLOAD_NAME reused, so reopening with a finished upload needs no new upload.
 * Tapping the image opens UpLoadImage's picker dialog, and onActivityResult passes the pick to
 * dealPic and reads the new path back from the ImageView's tag. The submit button uploads and
 * stores the returned name; the title bar's right action finishes with RESULT_OK only once a name
 * exists.
 */
package com.meltara.app.morning.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.upLoadImage.IUpLoadImageUtil;
import com.meltara.app.morning.util.upLoadImage.UpLoadImage;
import com.meltara.app.morning.view.UploadPhotoDialog;

/**
 * 设置营业执照
 */
public class BusinessLicenseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageview;
    private Button submitButton;

    //图片路径
    protected String imagePath = null;
    //上传的文件名
    protected String uploadName = null;

    /**
     * The same keys are read from the incoming Intent and written to the result, so a caller can
     * pass an earlier result straight back in.
     */
    public static final String IMAGE_PATH = "image_path";
    public static final String UPLOAD_NAME = "upload_name";

    private UpLoadImage upLoadImage;
    private UploadPhotoDialog dialog;

    public BusinessLicenseActivity() {
        super(R.layout.activity_operate_image);
    }

    @Override
    protected void init() {
        imageview = (ImageView) findViewById(R.id.imageview);
        submitButton = (Button) findViewById(R.id.submitButton);
        upLoadImage = new UpLoadImage(this);
    }

    @Override
    protected void initView() {
        mTitleBar.setRightText("完成");
        mTitleBar.setTitleText("营业执照");

        String iamgePath = getIntent().getStringExtra(IMAGE_PATH);

        if (!TextUtils.isEmpty(iamgePath)) {
            imagePath = iamgePath;
            uploadName = getIntent().getStringExtra(UPLOAD_NAME);
            ImageLoader.getInstance().displayImage("file:///" + iamgePath, imageview);
        }
    }

    @Override
    protected void setEvent() {
        imageview.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void rightClick(View v) {
        // Finishing needs an upload name, not just a picked image: a photo chosen but not yet
        // uploaded is refused with a toast.
        if (TextUtils.isEmpty(uploadName)) {
            MyUtil.showToast(mContext, "您还未上传图片!", Toast.LENGTH_LONG);
        } else {
            Intent data = new Intent();
            data.putExtra(UPLOAD_NAME, uploadName);
            data.putExtra(IMAGE_PATH, imagePath);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                // Uploading needs a picked path first; with none, only a toast is shown.
                if (TextUtils.isEmpty(imagePath)) {
                    MyUtil.showToast(mContext, "您还未选择图片，请先选择图片再尝试", Toast.LENGTH_LONG);
                } else {
                    upLoadImage.uploadImage(Config.URL_UTIL_UTTOKEN_STORE, new IUpLoadImageUtil() {
                        @Override
                        public void complete(String uploadName) {
                            // The outer-class qualifier is needed because the callback parameter
                            // of the same name would otherwise shadow the field.
                            BusinessLicenseActivity.this.uploadName = uploadName;
                            MyUtil.showToast(mContext, "图片上传成功", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void error() {
                            // On failure uploadName keeps its earlier value, so an older
                            // successful upload can still be returned.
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
        // Runs for every result, including a cancelled pick. imagePath follows whatever tag the
        // ImageView holds after dealPic. uploadName is cleared when a different image is picked,
        // and otherwise keeps its last value until a new upload completes.
        upLoadImage.dismissDialog();
        upLoadImage.dealPic(resultCode, data, imageview, 480, 800);
        String newPath = (String) imageview.getTag();
        // For example, with imagePath a.jpg and a name already uploaded, picking b.jpg clears the
        // name, while picking a.jpg again keeps it; TextUtils.equals also copes with imagePath
        // being null.
        if (!TextUtils.isEmpty(newPath) && !TextUtils.equals(newPath, imagePath)) {
            uploadName = null;
        }
        imagePath = newPath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

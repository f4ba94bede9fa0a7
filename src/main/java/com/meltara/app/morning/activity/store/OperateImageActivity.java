/*
 * Lets the user choose an operating-permit photo, upload it, and return the local path and
 * uploaded file name to the caller. If the caller sends an earlier IMAGE_PATH, that picture is
 * shown and its UPLOAD_NAME kept, so it can be returned without uploading again. Picks go through
 * UpLoadImage's dialog and come back in onActivityResult, which reads the path from the ImageView
 * tag; the submit button uploads and records the name, and the title bar's right action returns
 * RESULT_OK only once a name is set.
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
 * 设置经营许可证
 */
public class OperateImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageview;
    private Button submitButton;

    //图片路径
    private String imagePath = null;
    //上传的文件名
    private String uploadName = null;

    /**
     * Keys shared by the incoming Intent and the result, so an earlier result can be passed back
     * in unchanged.
     */
    public static final String IMAGE_PATH = "image_path";
    public static final String UPLOAD_NAME = "upload_name";

    private UpLoadImage upLoadImage;
    private UploadPhotoDialog dialog;

    public OperateImageActivity() {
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
        mTitleBar.setTitleText("经营许可证");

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
        // A picked photo without an upload name is refused here with a toast.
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
                // With no picked path the upload is not started and only a toast appears.
                if (TextUtils.isEmpty(imagePath)) {
                    MyUtil.showToast(mContext, "您还未选择图片，请先选择图片再尝试", Toast.LENGTH_LONG);
                } else {
                    upLoadImage.uploadImage(Config.URL_UTIL_UTTOKEN_STORE, new IUpLoadImageUtil() {
                        @Override
                        public void complete(String uploadName) {
                            // Qualified with the outer class because the callback parameter of the
                            // same name would shadow the field.
                            OperateImageActivity.this.uploadName = uploadName;
                            MyUtil.showToast(mContext, "图片上传成功", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void error() {
                            // A failed upload leaves uploadName unchanged, so an earlier
                            // successful name is still returned.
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
        // Handles every result, including a cancelled pick. imagePath is re-read from the
        // ImageView tag after dealPic, and uploadName is cleared when a different photo is chosen,
        // so a new upload is needed before finishing.
        upLoadImage.dismissDialog();
        upLoadImage.dealPic(resultCode, data, imageview, 480, 800);
        String newPath = (String) imageview.getTag();
        // equals is called on newPath, which the isEmpty check has just shown is not null; e.g.
        // imagePath p.jpg and a new pick q.jpg clears the name, while picking p.jpg again keeps
        // it.
        if (!TextUtils.isEmpty(newPath) && !newPath.equals(imagePath)) {
            uploadName = null;
        }
        imagePath = newPath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

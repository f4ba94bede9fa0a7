/*
 * Store-image variant of BusinessLicenseActivity with its own title. Once an image is uploaded, it
 * builds the result itself.
 */
package com.meltara.app.morning.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/**
 * 设置门店图片
 */
public class ShopImagesActivity extends BusinessLicenseActivity {

    @Override
    protected void initView() {
        super.initView();
        mTitleBar.setTitleText("门店图片");
    }

    @Override
    public void rightClick(View v) {
        // With no upload name yet, the parent's handling applies unchanged.
        if (TextUtils.isEmpty(uploadName)) {
            super.rightClick(v);
        } else {
            // AddStoreActivity reads this screen's local path under "imagePath" too.
            Intent data = new Intent();
            data.putExtra(UPLOAD_NAME, uploadName);
            data.putExtra(IMAGE_PATH, imagePath);
            // The same path goes out under IMAGE_PATH and under the literal key "imagePath".
            data.putExtra("imagePath", imagePath);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}

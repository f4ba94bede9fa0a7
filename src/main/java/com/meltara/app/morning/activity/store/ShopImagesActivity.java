package com.meltara.app.morning.activity.store;

import com.meltara.app.morning.bean.StoreBean;

/**
 * 门店图片. Started by AddStoreActivity (request 105) with the Parcelable "store"; the caller
 * reads back one "upload_name" (stored as StoreBean.image, sent as store_image) and the local
 * path under "imagePath". It implies a single photo and nothing more, so this is the logo
 * screen with its own title, fields and path key.
 */
public class ShopImagesActivity extends ShopLogoActivity {

    public static final String IMAGE_PATH_KEY = "imagePath";

    @Override
    protected String getTitleText() {
        return "门店图片";
    }

    @Override
    protected String getImagePathKey() {
        return IMAGE_PATH_KEY;
    }

    @Override
    protected void readStore(StoreBean store) {
        uploadName = store.image;
        imagePath = store.shopImagePath;
    }
}

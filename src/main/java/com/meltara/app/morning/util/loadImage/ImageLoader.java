package com.meltara.app.morning.util.loadImage;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.meltara.app.morning.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/** Shows the picture at a URL in an ImageView through Universal Image Loader. */
public class ImageLoader {

    /** Pictures are decoded at a power-of-two step down to about this many pixels a side. */
    public int REQUIRED_SIZE = 150;

    private static final int STUB_ID = R.drawable.icon_book_default;

    /** Kept in the memory and disk caches; the placeholder shows while loading and on failure. */
    private static final DisplayImageOptions WITH_STUB = new DisplayImageOptions.Builder()
            .showImageOnLoading(STUB_ID)
            .showImageOnFail(STUB_ID)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /** Kept in the same caches; the view keeps what it shows until the picture comes. */
    private static final DisplayImageOptions WITHOUT_STUB = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /** The context is not needed: Universal Image Loader is set up in MorningApplication. */
    public ImageLoader(Context context) {
    }

    /** Shows url in imageView, with the placeholder picture while it loads. */
    public void DisplayImage(String url, ImageView imageView) {
        DisplayImage(url, imageView, true);
    }

    /**
     * Shows url in imageView; showStub says whether the placeholder picture is shown while it
     * loads, on failure or when there is no URL (false keeps what the view shows).
     */
    public void DisplayImage(String url, ImageView imageView, boolean showStub) {
        if (imageView == null)
            return;
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            loader.cancelDisplayTask(imageView);
            if (showStub)
                imageView.setImageResource(STUB_ID);
            return;
        }
        loader.displayImage(url, new ImageViewAware(imageView), showStub ? WITH_STUB : WITHOUT_STUB,
                new ImageSize(REQUIRED_SIZE, REQUIRED_SIZE), null, null);
    }
}

package com.meltara.app.morning.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView bitmap housekeeping.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Frees the bitmap an ImageView shows before a new one is set. Only bitmaps the app decoded
     * itself for display (BitmapUtil decodes them mutable) are recycled; resource bitmaps are
     * immutable and shared by the resource cache, so those views are left as they are.
     */
    public static void recycleImageViewBitMap(ImageView imageView) {
        if (imageView == null)
            return;
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled()) {
                imageView.setImageDrawable(null);
                bitmap.recycle();
            }
        }
    }
}

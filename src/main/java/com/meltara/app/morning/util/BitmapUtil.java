package com.meltara.app.morning.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling, compressing and saving of picked or taken pictures.
 */
public class BitmapUtil {

    /** Longest side a picture read from a Uri is scaled down to. */
    private static final int MAX_URI_SIDE = 1280;

    private BitmapUtil() {
    }

    /** The bitmap as JPEG bytes (quality 90), ready to upload. */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }

    /**
     * Decodes the picture at path scaled down (by a power-of-two sample size) until it fits about
     * ww x hh, turned upright by its EXIF orientation. The result is mutable. Null when the file
     * cannot be decoded.
     */
    public static Bitmap getCompressImageByPath(String path, float ww, float hh) {
        if (path == null)
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int be = 1;
        if (w > 0 && h > 0) {
            // the long side is matched with the long bound
            float bigBound = Math.max(ww, hh);
            float smallBound = Math.min(ww, hh);
            float bigSide = Math.max(w, h);
            float smallSide = Math.min(w, h);
            float ratio = Math.max(bigSide / bigBound, smallSide / smallBound);
            while (be * 2 <= ratio) {
                be *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = be;
        opts.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null)
            return null;
        return rotate(bitmap, readPictureDegree(path));
    }

    /** Decodes the picture behind uri, scaled so its long side is at most 1280 px; null on failure. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            closeQuietly(in);
            int be = 1;
            int longSide = Math.max(opts.outWidth, opts.outHeight);
            while (longSide > MAX_URI_SIDE * be) {
                be *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = be;
            opts.inMutable = true;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Saves bitmap as JPEG named fileName in the app's picture folder, lowering the quality until
     * the file is at most size KB (or quality 10 is reached). Returns the file's path, or null when
     * it cannot be written.
     */
    public static String savePicture(Context context, String fileName, Bitmap bitmap, int size) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (size > 0 && baos.size() / 1024 > size && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File dir = getPictureDir(context);
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(fos);
        }
    }

    /** The folder pictures are written to: external app files if present, else internal cache. */
    static File getPictureDir(Context context) {
        File dir = null;
        try {
            dir = context.getExternalFilesDir("images");
        } catch (RuntimeException ignored) {
        }
        if (dir == null) {
            dir = new File(context.getCacheDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Rotation in degrees recorded in the picture's EXIF data (0 if none). */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        if (!rotated.isMutable()) {
            Bitmap copy = rotated.copy(Bitmap.Config.ARGB_8888, true);
            rotated.recycle();
            rotated = copy;
        }
        return rotated;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

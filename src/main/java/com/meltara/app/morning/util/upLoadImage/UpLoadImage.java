package com.meltara.app.morning.util.upLoadImage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltara.app.morning.util.BitmapUtil;
import com.meltara.app.morning.util.MyUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture for upload: showDialog offers 拍照 (camera) or 从相册选择 (gallery) and starts
 * that screen for a result. The activity hands its onActivityResult on to dealPic (show the
 * picture in an ImageView, whose tag becomes the picture's path) or dealPicWithCrop (crop it
 * square with UCrop; the activity gets UCrop.REQUEST_CROP back and passes UCrop.getOutput to
 * setImagePath). uploadImage then sends the chosen picture through UploadImageUtil.
 * <p>
 * The first int of dealPic/dealPicWithCrop is the activity's resultCode; which screen was opened
 * is remembered here.
 */
public class UpLoadImage implements IUpLoadImage {

    /** Request codes of the camera and gallery screens (clear of 100 and UCrop.REQUEST_CROP). */
    private static final int REQUEST_CAMERA = 1201;
    private static final int REQUEST_ALBUM = 1202;

    /** Largest side of a cropped picture. */
    private static final int CROP_MAX_SIZE = 480;

    private final Activity activity;
    private AlertDialog dialog;
    private File cameraFile;
    private int source;
    private String imagePath;

    public UpLoadImage(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("选择图片")
                    .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (which == 0) {
                                takePhoto();
                            } else {
                                pickPhoto();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
        }
        dialog.show();
    }

    @Override
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Opens the camera, which writes the photo into a new file of the app's picture folder. */
    private void takePhoto() {
        File dir = activity.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(activity.getCacheDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cameraFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        try {
            // A FileProvider under "<package>.fileprovider" is used when the manifest declares one.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                    cameraFile);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(cameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        source = REQUEST_CAMERA;
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            // no camera app, or (without a FileProvider) a file URI refused by newer systems
            MyUtil.showToast(activity, "无法打开相机", Toast.LENGTH_SHORT);
        }
    }

    /** Opens the gallery to pick one picture. */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        source = REQUEST_ALBUM;
        try {
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            MyUtil.showToast(activity, "无法打开相册", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The path of the picture the camera or gallery returned, which becomes the picture to upload;
     * null when the result is not RESULT_OK or has no picture.
     */
    @Override
    public String dealPic(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return null;
        String path = null;
        if (source == REQUEST_CAMERA && cameraFile != null && cameraFile.length() > 0) {
            path = cameraFile.getAbsolutePath();
        } else if (data != null && data.getData() != null) {
            path = pathOf(data.getData());
        } else if (data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // a camera that returns only a small preview picture
            path = BitmapUtil.savePicture(activity, "photo_" + System.currentTimeMillis() + ".jpg",
                    (Bitmap) data.getExtras().get("data"), 0);
        }
        source = 0;
        if (path != null)
            imagePath = path;
        return path;
    }

    /**
     * Shows the returned picture in img, decoded to about width x height, and sets img's tag to its
     * path. A cancelled pick leaves img as it is.
     */
    @Override
    public void dealPic(int resultCode, Intent data, ImageView img, int width, int height) {
        String path = dealPic(resultCode, data);
        if (path == null)
            return;
        Bitmap bitmap = BitmapUtil.getCompressImageByPath(path, width, height);
        if (bitmap == null) {
            MyUtil.showToast(activity, "图片读取失败", Toast.LENGTH_SHORT);
            return;
        }
        img.setImageBitmap(bitmap);
        img.setTag(path);
    }

    /**
     * Starts UCrop on the returned picture (square, at most 480 px); its result comes back to the
     * activity as UCrop.REQUEST_CROP. Returns the picked picture's path, or null.
     */
    @Override
    public String dealPicWithCrop(int resultCode, Intent data) {
        String path = dealPic(resultCode, data);
        if (path == null)
            return null;
        File out = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        // The request UCrop.start makes, with UCrop's extras, but naming the crop screen by its
        // class name: UCrop.start loads UCropActivity here, and with it appcompat, which only that
        // screen needs.
        Intent intent = new Intent();
        intent.setClassName(activity, "com.yalantis.ucrop.UCropActivity");
        intent.putExtra(UCrop.EXTRA_INPUT_URI, Uri.fromFile(new File(path)));
        intent.putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(out));
        intent.putExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f);
        intent.putExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f);
        intent.putExtra(UCrop.EXTRA_MAX_SIZE_X, CROP_MAX_SIZE);
        intent.putExtra(UCrop.EXTRA_MAX_SIZE_Y, CROP_MAX_SIZE);
        try {
            activity.startActivityForResult(intent, UCrop.REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            MyUtil.showToast(activity, "无法裁剪图片", Toast.LENGTH_SHORT);
        }
        return path;
    }

    /** Makes the picture behind uri (for example UCrop's output) the one to upload. */
    public void setImagePath(Uri uri) {
        if (uri == null)
            return;
        String path = pathOf(uri);
        if (path != null)
            imagePath = path;
    }

    /** Uploads the chosen picture; key is the URL that hands out the upload token. */
    @Override
    public void uploadImage(String key, IUpLoadImageUtil listener) {
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            MyUtil.showToast(activity, "请先选择图片", Toast.LENGTH_SHORT);
            return;
        }
        new UploadImageUtil(activity).uploadImage(key, imagePath, listener);
    }

    /** Uploads the pictures at images (paths separated by commas). */
    @Override
    public void uploadImages(String key, String images, IUpLoadImageUtil listener) {
        new UploadImageUtil(activity).uploadImages(key, images, listener);
    }

    /**
     * A local file path for uri: file URIs directly, gallery URIs through the media store, and
     * anything else copied into the app's picture folder. Null when it cannot be read.
     */
    private String pathOf(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = index >= 0 ? cursor.getString(index) : null;
                    if (path != null && new File(path).canRead())
                        return path;
                }
            } catch (RuntimeException e) {
                // providers without a file column: copied below
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return copyToFile(uri);
        }
        return uri.getPath();
    }

    private String copyToFile(Uri uri) {
        File dir = new File(activity.getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (os != null)
                    os.close();
            } catch (IOException ignored) {
            }
        }
    }
}

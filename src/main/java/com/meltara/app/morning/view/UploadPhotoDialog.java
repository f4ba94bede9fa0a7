/*
 * Shows a bottom-sheet dialog offering camera or gallery, launches the matching system activity,
 * and turns the returned image into a saved JPEG that is handed to OnGetImageSuccessListener. The
 * host Activity must forward its onActivityResult calls here, because results are matched by the
 * CAMERA, ALBUM and ZOOM_PHOTO request codes. When a crop ratio is set, both sources first go
 * through the system crop activity, and its output file is read back on the ZOOM_PHOTO result;
 * otherwise the image is saved directly. Saving runs on an IO thread while a progress dialog shows
 * on the main thread.
 */
package com.meltara.app.morning.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.meltara.app.morning.R;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.util.BitmapUtil;
import com.meltara.app.morning.util.MyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 此类是用于获取图片的dialog
 */
public class UploadPhotoDialog implements View.OnClickListener {
    private Context context;
    private View view;
    private AlertDialog dialog;
    private OnItemClick listener;
    private Bitmap mBitmap;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they are
     * declared as byte but widen to int when compared with requestCode.
     */
    private final static byte CAMERA = 12;
    private final static byte ALBUM = 13;
    private final static byte ZOOM_PHOTO = 14;
    /**
     * Passed to BitmapUtil.savePicture as its size argument for every save; it is public, so a
     * caller can change it before a result arrives.
     */
    public int IMAGE_SIZE = 100;//默认图片压缩大小

    /**
     * WIDTH:HEIGHT sets the crop aspect in ZoomPhoto, and twice each sets the crop output size;
     * only the ratio constructor sets them, so they stay 0 otherwise.
     */
    public int WIDTH;//裁剪图片的宽度
    public int HEIGHT;//裁剪图片的高度

    /**
     * The file the crop activity writes to and the ZOOM_PHOTO branch reads back.
     */
    private Uri uritempFile;

    /**
     * Non-zero means crop before saving. The -1 initializer never lasts, because init always
     * resets this to 0 and only the ratio constructor sets it again afterwards.
     */
    private float radio = -1;//裁剪图片的长宽比


    /**
     * 保存不裁剪图片
     *
     * @param context
     * @param l
     */
    public UploadPhotoDialog(Context context, OnItemClick l) {
        // Leaves radio at 0, so picked images are saved without cropping.
        init(context, l);
    }

    /**
     * //裁剪保存图片
     *
     * @param context
     * @param ratio_  宽高比
     * @param l
     */
    public UploadPhotoDialog(Context context, @NonNull float ratio_, OnItemClick l) {
        init(context, l);
        // Must come after init, which resets radio to 0.
        this.radio = ratio_;
        // Height is fixed at 100 and width follows the ratio: for ratio 1.5, WIDTH is 150, so the
        // crop asks for aspect 150:100 and an output of 300x200 pixels.
        HEIGHT = 100;
        WIDTH = (int) (HEIGHT * ratio_);
    }

    private void init(Context context, OnItemClick l) {
        this.context = context;
        this.radio = 0;//默认不裁剪
        this.listener = l;
        //裁剪结果的临时文件
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
        dialog = new AlertDialog.Builder(context, R.style.ActionSheetDialogStyle).create();
        view = LayoutInflater.from(context).inflate(R.layout.layout_upload_photo_dialog, null);
        view.findViewById(R.id.camera).setOnClickListener(this);
        view.findViewById(R.id.album).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void showDialog() {
        // The layout is attached only after show(), because an AlertDialog installs its own
        // content when first shown and would replace a view set earlier. The window attributes are
        // then applied again.
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.isRecycled();
                mBitmap = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // cancel() rather than dismiss() means a listener from setCancelListener fires for every
        // button, including camera and album; the cancel button has no case and only closes the
        // dialog.
        dialog.cancel();
        switch (v.getId()) {
            case R.id.camera:
                // The camera writes the full-size photo to temp.jpg in the external storage root,
                // the same path the CAMERA result branch reads. context must be an Activity for
                // the cast and for the result to reach the host.
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                ((Activity) context).startActivityForResult(i, CAMERA);
                // The click callbacks run straight after the launch, before any photo exists.
                if (listener != null) {
                    listener.photoClick();
                }
                break;

            case R.id.album:
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ((Activity) context).startActivityForResult(intent, ALBUM);
                if (listener != null) {
                    listener.albumClick();
                }
                break;
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener l) {
        dialog.setOnCancelListener(l);
    }

    /**
     * Activity的onActivityResult方法中的操作
     *
     * @param requestCode 跳转界面的返回码
     * @param resultCode  返回结果码
     * @param data        Intent中返回的data
     * @param l           监听器
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, OnGetImageSuccessListener l) {

        // Results that are not RESULT_OK are ignored, and no callback or toast follows.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA:
                    // With a crop ratio, the photo goes to the crop activity and returns later
                    // under ZOOM_PHOTO; otherwise the bitmap is decoded from the file the camera
                    // wrote.
                    if (radio != 0) {
                        File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                        ZoomPhoto(Uri.fromFile(picture));
                    } else {
                        mBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temp.jpg");
                        saveBitmap(l, mBitmap);
                    }
                    break;

                case ALBUM:
                    if (radio != 0) {
                        // The gallery URI from the returned Intent goes straight to the crop
                        // activity, so data must be non-null here.
                        ZoomPhoto(data.getData());
                    } else {
                        // If BitmapUtil returns null, an error toast is shown instead of saving.
                        mBitmap = BitmapUtil.getBitmapFromUri(context, data.getData());
                        if (mBitmap == null) {
                            MyUtil.showToast(context, "\u672a\u77e5\u9519\u8bef\u7c7b\u578b", Toast.LENGTH_LONG);
                        } else {
                            saveBitmap(l, mBitmap);
                        }
                    }
                    break;


                case ZOOM_PHOTO:
                    try {
                        // Reads the crop result from uritempFile, not from the returned Intent.
                        // The stream is closed in finally even if decoding throws, and a failure
                        // on close is ignored.
                        InputStream in = context.getContentResolver().openInputStream(uritempFile);
                        try {
                            mBitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        // If decoding yields null, the result is dropped without a toast; only a
                        // missing file shows one.
                        if (mBitmap != null)
                            saveBitmap(l, mBitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        MyUtil.showToast(context, "\u672a\u77e5\u9519\u8bef\u7c7b\u578b", Toast.LENGTH_LONG);
                    }
                    break;
            }
        }
    }

    /**
     * The name is the current time in milliseconds followed by life.jpg, so each save gets a new
     * file, and the chain below moves between threads step by step.
     */
    private void saveBitmap(OnGetImageSuccessListener l, Bitmap bitmap) {
        String fileName = System.currentTimeMillis() + "life.jpg";
        //在主线程提示正在处理
        Observable.just(fileName)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Runs on the main thread because of the observeOn above, which lets it
                        // show the progress dialog.
                        HttpDialog.show(context, "\u6b63\u5728\u538b\u7f29\u56fe\u7247...");
                        return s;
                    }
                })
                //并在后台线程保存相应图片
                .observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {

                        // Runs on an IO thread and uses the captured fileName, which equals s; the
                        // returned string becomes the path handed to the listener.
                        return BitmapUtil.savePicture(context, fileName, bitmap, IMAGE_SIZE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String filePath) {
                        // Back on the main thread, this hides the progress dialog and hands over
                        // the bitmap with its saved path; a null listener only skips the callback.
                        HttpDialog.dismiss();
                        if (l != null)
                            l.success(bitmap, filePath);
                    }
                });
    }

    public interface OnItemClick {
        void photoClick();

        void albumClick();
    }

    public interface OnGetImageSuccessListener {
        void success(Bitmap bm, String filePath);
    }

    private void ZoomPhoto(Uri uri) {

        // Asks the system crop activity to write a JPEG to uritempFile at WIDTH:HEIGHT, with
        // output at twice each size. This relies on the ratio constructor having set both values.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", WIDTH);
        intent.putExtra("aspectY", HEIGHT);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", WIDTH * 2);
        intent.putExtra("outputY", HEIGHT * 2);
        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        ((Activity) context).startActivityForResult(intent, ZOOM_PHOTO);
    }
}

package com.meltara.app.morning.view.zxing;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.meltara.app.morning.view.zxing.view.ViewfinderView;

/**
 * What the decoding scaffolding needs from a scan screen.
 */
public interface ICaptureActivity {

    ViewfinderView getViewfinderView();

    /** 解码结果所发往的 handler，相机未打开时可为 null */
    Handler getHandler();

    /** 清除上一次的结果，重新绘制取景框 */
    void drawViewfinder();

    /** 解码成功；barcode 可为 null */
    void handleDecode(Result result, Bitmap barcode);
}

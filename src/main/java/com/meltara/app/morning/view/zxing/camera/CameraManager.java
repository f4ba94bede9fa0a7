/*
 * Keeps one process-wide camera controller, created by init from the screen size and returned by
 * get. openDriver attaches the camera to a preview surface and picks the supported preview size
 * closest to the screen. startPreview must run before requestPreviewFrame or requestAutoFocus do
 * anything, and stopPreview clears both pending requests. Each request is one-shot: its callback
 * clears the stored handler before sending, so the caller asks again for every frame or focus
 * attempt. The framing rects and buildLuminanceSource all derive from the screen size and
 * orientation fixed at construction and from the preview size chosen in configure.
 */
package com.meltara.app.morning.view.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera for the scan screen: opens it onto a preview surface, hands single preview
 * frames and auto-focus results to handlers, and maps the on-screen scan box to preview
 * coordinates. On a portrait screen the preview is shown turned 90 degrees, and
 * buildLuminanceSource turns frames the same way before cropping.
 */
public final class CameraManager {

    /**
     * Limits in pixels for the scan box side; getFramingRect applies them and then also caps the
     * side at the screen's shorter edge.
     */
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 675;
    /**
     * The focus result is delivered this long after the attempt ends, so CaptureActivityHandler's
     * re-request paces focusing to one attempt per 1.5 s plus the focus time.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Set once by init; get returns null until init has run, and later init calls keep the first
     * instance.
     */
    private static CameraManager cameraManager;

    /** 当前打开的相机，未打开时为 null（闪光灯由扫码界面直接控制） */
    public Camera camera;

    /**
     * Read once in the constructor; portrait and both framing rects are derived from it and are
     * not recomputed if the screen turns.
     */
    private final Point screenResolution;
    /**
     * Preview size in camera (landscape) orientation, set by configure; null until the camera is
     * first opened, and closeDriver leaves it set.
     */
    private Point cameraResolution;
    /**
     * Built on the first getFramingRect call and never reset.
     */
    private Rect framingRect;
    /**
     * Depends on cameraResolution, so configure and closeDriver null it and
     * getFramingRectInPreview rebuilds it on the next call.
     */
    private Rect framingRectInPreview;
    /**
     * True between startPreview and stopPreview; both request methods do nothing while it is
     * false.
     */
    private boolean previewing;
    private final boolean portrait;

    /**
     * Handler and message code for the pending one-shot frame request; the preview callback reads
     * and clears them.
     */
    private Handler previewHandler;
    private int previewMessage;
    /**
     * Handler and message code for the pending focus request; the focus callback reads and clears
     * them.
     */
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The fields are copied to locals and previewHandler is cleared before sending, so a
            // new request made in reaction to this message is not wiped out.
            Point resolution = cameraResolution;
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler != null && resolution != null && data != null) {
                // arg1 and arg2 are the width and height in camera orientation: a 1920x1080
                // preview sends 1920 and 1080 even on a portrait screen.
                handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = autoFocusHandler;
            // Cleared before sending, like the frame request, so at most one focus message follows
            // each requestAutoFocus.
            autoFocusHandler = null;
            if (handler != null) {
                Message message = handler.obtainMessage(autoFocusMessage, success);
                handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            // Prefers the application context so the singleton does not hold the screen that
            // called init, and falls back to the given context when that is null.
            cameraManager = new CameraManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenResolution = new Point();
        display.getSize(screenResolution);
        // A square screen counts as landscape.
        portrait = screenResolution.x < screenResolution.y;
    }

    /**
     * Opens the camera onto holder. Throws IOException when the device has no camera or the
     * preview cannot be attached; Camera.open may also throw RuntimeException when the camera
     * is in use.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // When a camera is already open the call returns without reattaching holder.
        if (camera != null) {
            return;
        }
        if (Camera.getNumberOfCameras() <= 0) {
            throw new IOException("No camera on this device");
        }
        // Camera.open() with no argument opens the first back-facing camera and returns null when
        // there is none, which the next check turns into an IOException.
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("Camera could not be opened");
        }
        // On failure the camera is released before rethrowing, and the field is assigned only
        // after both steps succeed, so camera is either null or fully configured.
        try {
            opened.setPreviewDisplay(holder);
            configure(opened);
        } catch (IOException e) {
            opened.release();
            throw e;
        } catch (RuntimeException e) {
            opened.release();
            throw e;
        }
        camera = opened;
    }

    private void configure(Camera c) {
        Camera.Parameters parameters = c.getParameters();
        // The camera delivers landscape frames; on a portrait screen the wanted size is the
        // screen turned sideways.
        int wantW = portrait ? screenResolution.y : screenResolution.x;
        // E.g. a 1080x1920 portrait screen gives wantW 1920 and wantH 1080.
        int wantH = portrait ? screenResolution.x : screenResolution.y;
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Sum of width and height gaps: wanting 1920x1080, a 1920x1088 size scores 8 and
                // 1280x720 scores 640 + 360 = 1000, so the first wins; with the strict comparison,
                // ties keep the earlier size in the list.
                long diff = Math.abs(size.width - wantW) + Math.abs(size.height - wantH);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            cameraResolution = new Point(best.width, best.height);
        } else {
            Camera.Size current = parameters.getPreviewSize();
            cameraResolution = current != null ? new Point(current.width, current.height)
                    : new Point(wantW, wantH);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Other focus modes are left as the camera reports them.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        c.setParameters(parameters);
        if (portrait) {
            // setDisplayOrientation turns only what is displayed; frame bytes still arrive in
            // landscape, which is why buildLuminanceSource rotates them.
            c.setDisplayOrientation(90);
        }
        // cameraResolution may have changed, so the preview-space rect is rebuilt on its next use.
        framingRectInPreview = null;
    }

    public void closeDriver() {
        if (camera != null) {
            // Stopping first also drops the pending frame and focus handlers before the camera is
            // released.
            stopPreview();
            camera.release();
            camera = null;
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is removed before stopping so no frame is delivered after the
            // handlers are cleared.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message: obj the frame data, arg1 width, arg2
     * height (camera orientation).
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            // Delivers at most one frame, so the caller asks again after each decode attempt; a
            // second call before a frame arrives replaces the first handler.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** After the next focus attempt, message (obj the success flag) is sent to handler. */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                // When autoFocus throws, the handler is cleared and no AUTO_FOCUS message follows,
                // so the focus chain ends while frame requests go on.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Cameras without auto focus: frames are still decoded.
                autoFocusHandler = null;
            }
        }
    }

    /** 屏幕上的扫描框：居中的正方形 */
    public Rect getFramingRect() {
        if (framingRect == null) {
            // E.g. 1080x1920: 1080 * 3 / 4 = 810, capped to 675, left (1080 - 675) / 2 = 202, top
            // (1920 - 675) / 2 = 622, giving (202, 622)-(877, 1297); the last min keeps the side
            // inside screens narrower than 240.
            int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
            side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
            side = Math.min(side, Math.min(screenResolution.x, screenResolution.y));
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** 扫描框在（已按屏幕方向旋转的）预览帧中的位置 */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            if (cameraResolution == null) {
                return null;
            }
            Rect rect = new Rect(getFramingRect());
            // Frame size after turning to the screen orientation; a 1280x720 camera on a portrait
            // screen gives 720x1280.
            int frameW = portrait ? cameraResolution.y : cameraResolution.x;
            int frameH = portrait ? cameraResolution.x : cameraResolution.y;
            // Multiplying before dividing keeps precision; with that 720x1280 frame and a
            // 1080x1920 screen, (202, 622)-(877, 1297) becomes (134, 414)-(584, 864) after integer
            // truncation.
            rect.left = rect.left * frameW / screenResolution.x;
            rect.right = rect.right * frameW / screenResolution.x;
            rect.top = rect.top * frameH / screenResolution.y;
            rect.bottom = rect.bottom * frameH / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * 只取扫描框内的亮度数据。data is a frame as the camera gave it (width x height); on a
     * portrait screen it is first turned to portrait.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Rotation copies only width*height bytes, the luminance plane, and the swap makes width
        // and height describe the turned frame.
        if (portrait) {
            data = rotate(data, width, height);
            int temp = width;
            width = height;
            height = temp;
        }
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            // Before any camera was configured there is no preview rect, so the whole frame is
            // decoded.
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        int left = Math.max(0, rect.left);
        int top = Math.max(0, rect.top);
        int right = Math.min(width, rect.right);
        int bottom = Math.min(height, rect.bottom);
        // The box is clamped to the frame; if nothing is left after clamping, the whole frame is
        // decoded instead.
        if (right <= left || bottom <= top) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        // Crops to the box, e.g. (134, 414)-(584, 864) gives a 450x450 region at offset 134, 414,
        // not mirrored.
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }

    /** 把 width×height 的 Y 数据顺时针旋转 90 度 */
    private static byte[] rotate(byte[] data, int width, int height) {
        int size = width * height;
        // An input shorter than one luminance plane is returned as it came.
        if (data.length < size) {
            return data;
        }
        byte[] rotated = new byte[size];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) goes to row x, column height-1-y of an output that is height
                // wide: with width 4 and height 3, the top-left pixel lands at index 2, the
                // top-right of the first output row.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }
}

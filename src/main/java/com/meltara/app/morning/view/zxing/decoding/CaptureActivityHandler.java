/*
 * Couples two loopers: this handler on the main thread and DecodeThread with its own looper. Frame
 * requests name the decode thread's handler, so CameraManager sends frames straight there; decode
 * answers here with DECODE_SUCCEEDED or DECODE_FAILED, and a failure asks for the next frame at
 * once. The state field gates the loop: PREVIEW while frames are being asked for, SUCCESS at start
 * and after a result, DONE after quitSynchronously. Focusing runs beside it, each AUTO_FOCUS
 * message arriving after CameraManager's delay and asking again only in PREVIEW.
 */
package com.meltara.app.morning.view.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.meltara.app.morning.view.zxing.ICaptureActivity;
import com.meltara.app.morning.view.zxing.camera.CameraManager;
import com.meltara.app.morning.view.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan loop on the main thread: asks CameraManager for a preview frame, has the decode
 * thread try it, and asks again until a code is found, which goes to
 * ICaptureActivity.handleDecode. After a result the loop stays stopped until
 * restartPreviewAndDecode. The camera must already be open when this is created.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes shared by both handlers; DECODE and QUIT go only to the decode thread, the
     * rest only to this handler.
     */
    static final int AUTO_FOCUS = 1;
    static final int RESTART_PREVIEW = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int DECODE = 5;
    static final int QUIT = 6;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ICaptureActivity activity;
    private final DecodeThread decodeThread;
    /**
     * Changed only by this class's methods; SUCCESS and DONE both stop new frame and focus
     * requests.
     */
    private State state;

    /**
     * @param decodeFormats 要识别的格式，null 或空时识别常用的二维码与商品/工业条码
     * @param characterSet  二维码文字编码，可为 null
     */
    public CaptureActivityHandler(ICaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        // Bound to the main looper whatever thread constructs it, so handleDecode and
        // drawViewfinder run there.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet, activity.getViewfinderView());
        decodeThread.start();
        // Starts as SUCCESS only so the restartPreviewAndDecode call below passes its check and
        // begins the first round.
        state = State.SUCCESS;
        // Preview must run first: requestPreviewFrame and requestAutoFocus do nothing otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case AUTO_FOCUS:
            // Focus is requested again after each attempt while scanning.
            if (state == State.PREVIEW) {
                // Once the state leaves PREVIEW no new request is made, so the focus chain stops
                // until restartPreviewAndDecode starts another.
                CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            }
            break;
        case RESTART_PREVIEW:
            restartPreviewAndDecode();
            break;
        case DECODE_SUCCEEDED:
            // No new frame is requested until restartPreviewAndDecode; the barcode bitmap passed
            // on is null here.
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj, null);
            break;
        case DECODE_FAILED:
            state = State.PREVIEW;
            // With one-shot frame requests and a request only after each reply, at most one frame
            // is being decoded at a time.
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            break;
        default:
            break;
        }
    }

    /** 停止预览与解码线程（最多等待半秒） */
    public void quitSynchronously() {
        // Setting DONE first makes later AUTO_FOCUS and RESTART_PREVIEW messages no-ops.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            // Waits at most 500 ms; the removals come after the join so results the thread posted
            // while finishing are dropped.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared.
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    /** 一次扫描结束后重新开始扫描 */
    public void restartPreviewAndDecode() {
        // Only a finished round restarts, so repeated calls do not stack frame or focus requests.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /** 解码线程：有自己的 Looper，逐帧解码并把结果发回 CaptureActivityHandler */
    private static final class DecodeThread extends Thread {

        private final Handler resultHandler;
        private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        /**
         * getHandler blocks on this until run has created the handler; it is counted down once,
         * right after the assignment.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet,
                final ViewfinderView viewfinderView) {
            this.resultHandler = resultHandler;
            Set<BarcodeFormat> formats;
            // EnumSet.copyOf needs a non-empty collection, which the empty check guarantees before
            // it is called.
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                formats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                        BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                        BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                        BarcodeFormat.ITF, BarcodeFormat.CODABAR);
            } else {
                formats = EnumSet.copyOf(decodeFormats);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            if (viewfinderView != null) {
                // The reader calls this on the decode thread; addPossibleResultPoint locks the
                // view for that.
                hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
                    @Override
                    public void foundPossibleResultPoint(ResultPoint point) {
                        viewfinderView.addPossibleResultPoint(point);
                    }
                });
            }
        }

        Handler getHandler() {
            try {
                // Blocks the caller until run reaches the countdown; if interrupted it returns
                // with the interrupt flag set and the handler possibly still null.
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            // Looper.prepare must run before the Handler is created so the handler binds to this
            // thread.
            Looper.prepare();
            // One reader per thread, reused for every frame with the hints set once.
            final MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == DECODE) {
                        decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == QUIT) {
                        // Quitting the looper ends Looper.loop and so run, which is what
                        // quitSynchronously's join waits for.
                        Looper.myLooper().quit();
                    }
                }
            };
            handlerInitLatch.countDown();
            Looper.loop();
        }

        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            Result result = null;
            try {
                // buildLuminanceSource rotates portrait frames and crops to the scan box before
                // binarizing.
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                        CameraManager.get().buildLuminanceSource(data, width, height)));
                // decodeWithState reuses the hints set in run instead of setting them per frame.
                result = reader.decodeWithState(bitmap);
            } catch (ReaderException e) {
                // No code in this frame.
            } catch (IllegalArgumentException e) {
                // Frame smaller than expected.
            } finally {
                // Clears the reader's state between frames, on success and on failure.
                reader.reset();
            }
            if (result != null) {
                Message.obtain(resultHandler, DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                // A frame with no code still sends a reply, so the main thread asks for the next
                // frame.
                Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}

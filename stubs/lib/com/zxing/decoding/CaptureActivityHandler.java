// Stand-in for the scanner's decoding handler: feeds preview frames to zxing core's MultiFormatReader on a worker thread and hands results to CaptureActivity.
package com.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valnorix.merchantclient.activity.CaptureActivity;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {
    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this);
        // The real handler also starts autofocus here and keeps requesting it; this stub never
        // focuses.
        CameraManager.get().startPreview();
        requestFrame();
    }

    private void requestFrame() {
        activity.drawViewfinder();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    /** Runs on the decode thread. */
    void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is decoded, unlike the real scanner, which crops to the viewfinder's
            // rectangle.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            result = null;
        } catch (IllegalArgumentException e) {
            result = null;
        } finally {
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            running = false;
            // The real handler hands over a picture of the found code; this stub passes null.
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            requestFrame();
        }
    }

    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private static final class DecodeHandler extends Handler {
        private final CaptureActivityHandler owner;

        DecodeHandler(Looper looper, CaptureActivityHandler owner) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == DECODE) {
                owner.decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        }
    }
}

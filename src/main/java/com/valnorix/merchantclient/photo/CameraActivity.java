/*
 * Runs a full-screen photo screen on the legacy android.hardware.Camera API: it opens a camera,
 * sizes the preview surface to match the chosen preview size, and takes a JPEG that
 * saveSquarePicture rotates, crops square and writes on a background thread. openCamera sets up
 * one shared Parameters object and builds inverseMatrix, which focusAt later uses to turn a view
 * rectangle into camera focus and metering areas. Focus starts from three sources: a tap
 * (onTouch), a 1-second-delayed centre focus after the phone moves (onSensorChanged), and the
 * centre focus after preview start (autoFocus). All of these reach focusAt, directly or through
 * handler message 1. The focusEnabled flag blocks new focus requests until FocusCallback reports
 * that autofocus has finished. Switching cameras needs releaseCamera before openCamera, and
 * capture reads the last rounded device orientation kept by OrientationListener.
 */
package com.valnorix.merchantclient.photo;

import static android.hardware.Camera.Parameters.FLASH_MODE_AUTO;
import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_ON;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.util.ExifUtils;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.util.PhotoUtils;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照界面～
 *
 */

@SuppressWarnings("deprecation")
public class CameraActivity extends BaseActivity implements SensorEventListener, OnClickListener, OnTouchListener {

    /**
     * Null while no camera is open; openCamera assigns it and releaseCamera clears it.
     */
    Camera camera;
    /**
     * A single Parameters instance is changed in place by flash, focus and capture code, and each
     * change is pushed back with camera.setParameters.
     */
    private Parameters cameraParameters;
    private SurfaceView surfaceView;
    View topLayout, bottomLayout;
    View loadingView;
    private View captureButton;
    private View cancelButton;
    private View flashButton;
    private View switchButton;
    ImageView albumButton;
    private TextView flashModeText;
    private SurfaceHolder surfaceHolder;
    /**
     * Reset to false in onResume so the first accelerometer sample after resuming only seeds
     * lastX/Y/Z and is never compared with values from before the pause.
     */
    private boolean sensorReady;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Only ever holds one of the three FLASH_MODE constants, which is what lets toggleFlash
     * compare it by reference.
     */
    private String flashMode = FLASH_MODE_AUTO;
    String imagePath = "";
    /**
     * Cleared by focusAt and by capture, and set back to true in FocusCallback.onAutoFocus, so
     * only one autofocus runs at a time.
     */
    boolean focusEnabled = true;
    /**
     * Cleared on the first capture tap so repeated taps cannot start a second takePicture.
     */
    private boolean canCapture = true;
    boolean cameraBusy = false;
    /**
     * -1 means no camera is open, the same value findCameraIdByFacing returns when a facing is
     * absent.
     */
    private int cameraId = -1;
    /**
     * Given in dp here and converted to pixels once in onCreate; for example, 50dp at density 3
     * becomes 150px.
     */
    private int focusSize = 50;
    int indicatorSize = 50;
    /**
     * Holds the last device orientation rounded by roundOrientation to 0, 90, 180 or 270, or
     * ORIENTATION_UNKNOWN until the listener reports one while a camera is open.
     */
    private int photoOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Messages sent here carry a what code: 1 is a focus request with a Rect, 0 resets the focus
     * indicator, and 3 carries the exception from a failed open.
     */
    Handler handler = new CameraHandler(this);
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Maps surface pixels into the camera area space, where -1000..1000 covers the preview on each
     * axis; it is built in openCamera.
     */
    private Matrix inverseMatrix;
    /**
     * The display rotation in degrees that openCamera passes to setDisplayOrientation; it is also
     * folded into inverseMatrix.
     */
    private int cameraOrientation;

    /*
     * 将方向取整为 90 度的倍数，与上次方向相差不足 50 度时保持上次方向
     */
    static int roundOrientation(int orientation, int orientationHistory) {
        // Hysteresis: history 0 with a raw 340 gives min(340, 20) = 20, which is under 50, so 0 is
        // kept; history 90 with 140 gives distance 50, so it rounds to (140+45)/90*90 = 180.
        boolean changeOrientation = true;
        if (orientationHistory != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int dist = Math.abs(orientation - orientationHistory);
            if (Math.min(dist, 360 - dist) < 50) {
                changeOrientation = false;
            }
        }
        // The final % 360 folds readings of 315 and above back to 0; for example, 350 becomes
        // 395/90*90 = 360, which is 0.
        return changeOrientation ? (orientation + 45) / 90 * 90 % 360 : orientationHistory;
    }

    /*
     * 按 EXIF 方向旋转图片，裁剪为居中的正方形并保存到 path
     */
    static String saveSquarePicture(CameraActivity activity, byte[] data, String path) {
        // The rotation is read from the JPEG bytes before decoding, because the decoded Bitmap
        // carries no EXIF data.
        int rotation = ExifUtils.getRotation(data);
        File file = new File(path);
        // Any earlier file at path is removed before the new image is written.
        if (file.exists()) {
            file.delete();
        }
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation, width / 2, height / 2);
        // The front camera image is mirrored horizontally after rotation, so the saved photo
        // matches the mirrored preview.
        if (activity.isFrontCamera()) {
            matrix.postScale(-1.0f, 1.0f);
        }
        // Crops a centred square whose side is the shorter edge, applying the matrix while
        // cropping; a 3000x4000 source gives a 3000x3000 square starting at y = 500.
        Bitmap square = height > width
                ? Bitmap.createBitmap(source, 0, (height - width) >> 1, width, width, matrix, true)
                : Bitmap.createBitmap(source, (width - height) >> 1, 0, height, height, matrix, true);
        source.recycle();
        return PhotoUtils.saveBitmap(path, square, Bitmap.CompressFormat.JPEG);
    }

    /*
     * 自动对焦，不播放提示音
     */
    static void focusSilently(CameraActivity activity, Rect touchRect) {
        // Passing false means FocusCallback plays no focus sound.
        activity.focusAt(touchRect, false);
    }

    /*
     * 在后台线程保存拍摄的图片
     */
    static void savePictureAsync(CameraActivity activity, byte[] data) {
        // Keeps decoding, cropping and writing off the UI thread; SavePhotoTask receives both the
        // activity and the raw JPEG bytes.
        new Thread(new SavePhotoTask(activity, data)).start();
    }

    /*
     * 预览开始后对焦到画面中心；由预览线程调用，经 handler 在 UI 线程执行
     */
    final void autoFocus() {
        // A focusSize square centred on the surface; on a 1080x1920 surface with focusSize 150,
        // the rectangle is (465, 885, 615, 1035).
        final int centerX = surfaceView.getWidth() >> 1;
        final int centerY = surfaceView.getHeight() >> 1;
        final Rect touchRect = new Rect(centerX - (focusSize / 2), centerY - (focusSize / 2),
                centerX + (focusSize / 2), centerY + (focusSize / 2));
        handler.sendMessage(handler.obtainMessage(1, touchRect));
    }

    /*
     * 在后台线程读取最新的一张照片作为相册按钮图片
     */
    final void loadLatestPhoto() {
        // Does the same background start as the end of onCreate, so the album thumbnail can be
        // refreshed.
        new Thread(new LatestPhotoLoader(this)).start();
    }

    static int getBackCameraId() {
        return findCameraIdByFacing(CameraInfo.CAMERA_FACING_BACK);
    }

    /*
     * 释放相机资源，取消初始化的时候，必须调用此方法
     */
    final void releaseCamera() {
        // The preview callback is cleared and the preview stopped before release; resetting
        // cameraId to -1 lets openCamera accept any id again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraId = -1;
        }
    }

    /*
     * 获取屏幕宽度
     */
    final int getScreenWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    /*
     * 获取屏幕高度
     */
    private int getScreenHeight() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Both sizes are converted from dp to pixels here and only here, so later code treats them
        // as pixels.
        focusSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, focusSize, getResources()
                .getDisplayMetrics());
        indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorSize, getResources()
                .getDisplayMetrics());
        // The destination path is supplied by the caller through the "path" extra.
        imagePath = this.getIntent().getStringExtra("path");

        loadingView = findViewById(R.id.loadingview);
        captureButton = findViewById(R.id.button_capture);
        captureButton.setOnClickListener(this);
        switchButton = findViewById(R.id.button_swich);
        switchButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        flashButton = findViewById(R.id.button_flash);
        flashButton.setOnClickListener(this);
        albumButton = (ImageView) findViewById(R.id.button_album);
        albumButton.setOnClickListener(this);

        topLayout = findViewById(R.id.top_lay);
        bottomLayout = findViewById(R.id.bottom_lay);
        topShade = findViewById(R.id.top_shade);
        bottomShade = findViewById(R.id.bottom_shade);
        focusLayout = (AbsoluteLayout) findViewById(R.id.focus_lay);
        focusIndicator = findViewById(R.id.focus_indicator);
        flashModeText = (TextView) findViewById(R.id.flash_mode);
        flashModeText.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        // The switch button is hidden unless the device has both a front and a back camera,
        // because switching needs both ids.
        if (findCameraIdByFacing(CameraInfo.CAMERA_FACING_FRONT) == -1
                || findCameraIdByFacing(CameraInfo.CAMERA_FACING_BACK) == -1) {
            switchButton.setVisibility(View.GONE);
        }

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener only starts reporting once onResume enables it.
        orientationListener = new OrientationListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.setOnTouchListener(this);
        surfaceHolder = surfaceView.getHolder();
        // Push buffers are needed for camera preview surfaces on old Android versions and are
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceView.setFocusable(true);
        surfaceView.setBackgroundColor(0x28);
        // Surface lifecycle events from the holder go to CameraSurfaceCallback.
        surfaceHolder.addCallback(new CameraSurfaceCallback(this));
        new Thread(new LatestPhotoLoader(this)).start();
    }

    /*
     *  获取宽=width，高=height 最接近的尺寸
     */
    private static Size findBestSize(List<Size> sizes, int width, int height) {
        // width is the screen width, which is the short edge in portrait, and ratio is the
        // screen's long-to-short ratio that a matching size must equal exactly.
        Size closestSize = null;
        Size bestSize = null;
        float ratio = (float) height / width;
        int bestGap = -1;
        for (Size size : sizes) {
            int shortEdge = Math.min(size.width, size.height);
            float longEdge = Math.max(size.width, size.height);
            final int gap = Math.abs(shortEdge - width);
            // Sizes whose short edge is more than 100px below the screen width are skipped in the
            // matching pass; on a 1080-wide screen, 1280x720 is skipped because 360 is over 100.
            if (shortEdge < width && width - shortEdge > 100)
                continue;
            // The ratio test is exact float equality, so on a 1080x1920 screen 1920x1080 matches
            // 1.7777778 and, with gap 0, is returned at once.
            if (longEdge / shortEdge == ratio) {
                if (gap == 0) {
                    return size;
                }
                if (bestGap == -1 || bestGap > gap) {
                    bestGap = gap;
                    bestSize = size;
                }
            }
        }
        // Fallback when no size has the screen's exact ratio: the size with the closest short edge
        // wins, with no lower limit; for example, a 1080x2340 screen falls back to 1920x1080. The
        // method returns null only when the list is empty.
        if (bestSize == null) {
            bestGap = -1;
            for (Size size : sizes) {
                final int gap = Math.abs(Math.min(size.width, size.height) - width);
                if (bestGap == -1 || bestGap > gap) {
                    bestGap = gap;
                    closestSize = size;
                }
            }
        }

        return closestSize != null ? closestSize : bestSize;
    }

    /*
     * 设置图片尺寸
     */
    private void configurePictureSize() {
        List<Size> sizes = cameraParameters.getSupportedPictureSizes();
        for (Size size : sizes) {
            Logger.log("CameraActivity", "supportedPictureSizes---- : " + size.width + " : " + size.height);
        }

        // The picture size is chosen by the same screen-based rule as the preview size.
        Size sz = findBestSize(sizes, getScreenWidth(), getScreenHeight());

        cameraParameters.setPictureSize(sz.width, sz.height);
    }

    /*
     * 设置闪光灯模式
     */
    private void applyFlashMode(Parameters params, String mode, boolean update) {
        // The mode is set only if the camera lists it; a camera with no flash returns null here,
        // and nothing is changed.
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && !modes.isEmpty()) {
            for (String m : modes) {
                if (mode.equals(m)) {
                    params.setFlashMode(mode);
                    break;
                }
            }
        }

        // The label and flashMode change only when the parameters now report the requested mode,
        // so an unsupported request leaves the old state and label in place.
        if (params.getFlashMode() != null && params.getFlashMode().equals(mode)) {
            if (FLASH_MODE_AUTO.equals(mode)) {
                flashModeText.setText(R.string.camera_flash_auto);
            } else if (FLASH_MODE_OFF.equals(mode)) {
                flashModeText.setText(R.string.camera_flash_off);
            } else if (FLASH_MODE_ON.equals(mode)) {
                flashModeText.setText(R.string.camera_flash_on);
            }
            flashMode = mode;
            // openCamera passes false because it sends all parameters at once later; toggleFlash
            // passes true to apply the change at once.
            if (update) {
                camera.setParameters(params);
            }
        }
    }

    /*
     * 手动打开关闭闪关灯
     */
    private void toggleFlash() {
        // Cycles auto → on → off → auto; if the target is unsupported, flashMode does not change
        // and the next tap tries the same target again.
        String target = FLASH_MODE_AUTO;
        if (flashMode == FLASH_MODE_AUTO) {
            target = FLASH_MODE_ON;
        } else if (flashMode == FLASH_MODE_ON) {
            target = FLASH_MODE_OFF;
        } else if (flashMode == FLASH_MODE_OFF) {
            target = FLASH_MODE_AUTO;
        }
        applyFlashMode(cameraParameters, target, true);
    }

    /*
     * 打开照相机
     */
    final void openCamera(int id) {
        // Opening is refused for the id already open and while cameraBusy is set, until
        // StartPreviewTask has run. To reopen or switch, call releaseCamera first, which
        // resets cameraId to -1.
        if (id != cameraId && !cameraBusy) {
            try {
                cameraBusy = true;// mark camera busy
                // Camera.open throws if the camera is missing or in use; the catch below reports
                // that through message 3.
                camera = Camera.open(id);// 打开相机
                cameraId = id;
                cameraParameters = camera.getParameters();
                cameraParameters.setPictureFormat(ImageFormat.JPEG);
                cameraParameters.setJpegQuality(100);// 图片质量
                if (cameraParameters.isZoomSupported()) {
                    // The zoom value is an index into the camera's zoom steps, so index 2 is used,
                    // capped at the highest index.
                    int zoom = Math.min(2, cameraParameters.getMaxZoom());
                    cameraParameters.setZoom(zoom);
                }
                // scene mode
                List<String> sceneModes = cameraParameters.getSupportedSceneModes();
                if (sceneModes != null && !sceneModes.isEmpty()) {
                    for (String mode : sceneModes) {
                        if (Parameters.SCENE_MODE_AUTO.equals(mode)) {
                            cameraParameters.setSceneMode(Parameters.SCENE_MODE_AUTO);
                            break;
                        }
                    }
                }
                // focus mode
                List<String> focusModes = cameraParameters.getSupportedFocusModes();
                if (focusModes != null && !focusModes.isEmpty()) {
                    for (String mode : focusModes) {
                        if (Parameters.FOCUS_MODE_AUTO.equals(mode)) {
                            cameraParameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                            break;
                        }
                    }
                }
                // 白平衡
                List<String> balances = cameraParameters.getSupportedWhiteBalance();
                if (balances != null && !balances.isEmpty()) {
                    for (String balance : balances) {
                        if (Parameters.WHITE_BALANCE_AUTO.equals(balance)) {
                            cameraParameters.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
                            break;
                        }
                    }
                }
                // false because camera.setParameters is called once near the end of this block.
                applyFlashMode(cameraParameters, flashMode, false);//设置闪光
                List<Size> sizes = cameraParameters.getSupportedPreviewSizes();

                for (Size size : sizes) {
                    Logger.log("CameraActivity", "supportedPreviewSizes++++ : " + size.width + " : " + size.height);
                }
                Size sz = findBestSize(sizes, getScreenWidth(), getScreenHeight());
                cameraParameters.setPreviewSize(sz.width, sz.height);
                configurePictureSize();
                Size previewSize = cameraParameters.getPreviewSize();
                Logger.log("CameraActivity", "previewSize : " + previewSize.width + "-" + previewSize.height);
                Logger.log("CameraActivity", "picSize : " + cameraParameters.getPictureSize().width + "-"
                        + cameraParameters.getPictureSize().height);
                int min = Math.min(previewSize.width, previewSize.height);
                int max = Math.max(previewSize.width, previewSize.height);
                int surfaceWidth = getScreenWidth();
                // The surface fills the screen width and takes the preview's long-to-short ratio;
                // a 1280x720 preview on a 1080-wide screen gives 1280*1080/720 = 1920. The
                // multiply comes before the integer divide.
                int surfaceHeight = max * surfaceWidth / min;
                Logger.log("CameraActivity", "surfaceSize : " + surfaceWidth + "-" + surfaceHeight);
                surfaceView.getLayoutParams().width = surfaceWidth;
                surfaceView.getLayoutParams().height = surfaceHeight;
                surfaceView.requestLayout();

                int degrees = 0;
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(id, cameraInfo);
                int result = 0;
                // A front sensor is mirrored, so its angle is added and then negated; a front
                // camera at 270 with the display at 0 gives (360-270)%360 = 90. A back camera at
                // 90 with the display at 0 gives 90.
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    result = (cameraInfo.orientation + degrees) % 360;
                    result = (360 - result) % 360;
                } else {
                    result = (cameraInfo.orientation - degrees + 360) % 360;
                }
                cameraOrientation = result;
                camera.setDisplayOrientation(cameraOrientation);
                boolean mirror = isFrontCamera();
                // The forward matrix mirrors for the front camera, rotates by the display
                // orientation, scales the 2000-unit area range to the surface size and moves its
                // origin to the surface centre. The inverse maps a tap at the centre of a
                // 1080x1920 surface to (0, 0).
                inverseMatrix = new Matrix();
                Matrix matrix = new Matrix();
                matrix.setScale(mirror ? -1 : 1, 1);
                matrix.postRotate(cameraOrientation);
                matrix.postScale(surfaceWidth / 2000f, surfaceHeight / 2000f);
                matrix.postTranslate(surfaceWidth / 2f, surfaceHeight / 2f);
                matrix.invert(inverseMatrix);
                // All parameters are applied once, before the preview display is attached and the
                // preview is started on its own thread.
                camera.setParameters(cameraParameters);
                camera.setPreviewDisplay(surfaceHolder);
                new Thread(new StartPreviewTask(this)).start();
            } catch (Exception e) {
                // 3: 打开相机失败
                handler.sendMessage(handler.obtainMessage(3, e));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Movement on any axis of more than 1.0 m/s² between two readings schedules a centre
        // focus.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                if (!sensorReady) {
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                    sensorReady = true;
                    break;
                }
                float deltaX = Math.abs(lastX - x);
                float deltaY = Math.abs(lastY - y);
                float deltaZ = Math.abs(lastZ - z);
                if (focusEnabled && (deltaX > 1.0f || deltaY > 1.0f || deltaZ > 1.0f)) {
                    final int centerX = surfaceView.getWidth() >> 1;
                    final int centerY = surfaceView.getHeight() >> 1;
                    final Rect touchRect = new Rect(
                            centerX - (focusSize / 2),
                            centerY - (focusSize / 2),
                            centerX + (focusSize / 2),
                            centerY + (focusSize / 2));
                    // 1: 延时对焦到画面中心
                    handler.removeMessages(1);
                    // Earlier pending focus messages are removed first, so during continuous
                    // movement the focus fires only 1000ms after the last jolt.
                    handler.sendMessageDelayed(
                            handler.obtainMessage(1, touchRect), 1000);
                }
                // The last values are updated on every sample, so the test compares each reading
                // with the one just before it.
                lastX = x;
                lastY = y;
                lastZ = z;
                break;
            }
        }
    }

    /*
     *  判断是否前景摄像头
     */
    final boolean isFrontCamera() {
        // The open id is compared with the first front-facing id.
        return cameraId == findCameraIdByFacing(CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 查找摄像头的id
     */
    static int findCameraIdByFacing(int facing) {
        // Returns the first camera id with the requested facing, or -1 if there is none.
        int numberOfCameras = Camera.getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        for (int id = 0; id < numberOfCameras; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // The accelerometer and orientation listeners are stopped here and registered again in
            // onResume.
            sensorManager.unregisterListener(this);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // The focus sound is made again at the next focus.
        if (focusSound != null) {
            focusSound.release();
            focusSound = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the next accelerometer reading to become the new baseline.
        sensorReady = false;
        if (sensorManager != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_capture:
                // The JPEG rotation adds the device angle for a back camera and subtracts it for a
                // front camera; a back sensor at 90 with the device at 90 gives 180, a front
                // sensor at 270 with the device at 90 gives 180, and an unknown angle gives 0.
                if (canCapture) {
                    canCapture = false;
                    focusEnabled = false;
                    ((LoadingController) loadingView).showProgressDefault();
                    // 根据设备方向计算照片旋转角度
                    int jpegRotation = 0;
                    if (photoOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                        CameraInfo info = new CameraInfo();
                        Camera.getCameraInfo(cameraId, info);
                        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                            jpegRotation = (info.orientation - photoOrientation + 360) % 360;
                        } else {
                            jpegRotation = (info.orientation + photoOrientation) % 360;
                        }
                    }
                    // The rotation must be set before takePicture so that the picture records it.
                    cameraParameters.setRotation(jpegRotation);
                    camera.setParameters(cameraParameters);
                    camera.takePicture(shutterCallback, null, new PictureTakenCallback(this));
                }
                break;

            case R.id.button_cancel:
                finish();
                break;

            case R.id.button_album:
                // Opens the album for a single pick; the answer arrives in onActivityResult with
                // request code 102.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PhotoAlbumActivity.class);
                intent.putExtra("multipleChoice", false);
                intent.putExtra("maxCount", 1);
                startActivityForResult(intent, 102);
                break;

            case R.id.button_flash:
            case R.id.flash_mode:
                toggleFlash();
                break;

            case R.id.button_swich:
                int id = -1;
                // Picks the other facing; releasing first resets cameraId, so openCamera accepts
                // the new id.
                if (cameraId == findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK)) {
                    id = findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else if (cameraId == findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                    id = findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                }
                releaseCamera();
                openCamera(id);
                break;
        }
    }

    final void focusAt(Rect touchRect, boolean playSound) {
        Logger.log("CameraActivity", "touchRect : " + touchRect.toShortString());
        // Ignored while no camera is open or while an earlier autofocus or capture has not
        // finished.
        if (camera != null && focusEnabled) {
            focusEnabled = false;
            // 1: 延时对焦, 0: 重置对焦框
            handler.removeMessages(1);
            focusIndicator.clearAnimation();
            handler.removeMessages(0);
            // Places the indicator over the focus rectangle in absolute coordinates, then shrinks
            // it from 2x to 1x about its centre over 250ms.
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) focusIndicator.getLayoutParams();
            params.x = touchRect.left;
            params.y = touchRect.top;
            params.width = touchRect.width();
            params.height = touchRect.height();
            focusIndicator.requestLayout();
            Animation animation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new FocusAnimationListener(this));
            focusIndicator.setVisibility(View.VISIBLE);
            focusIndicator.startAnimation(animation);

            // Focus and metering areas exist from API 14 on; older devices just refocus with the
            // current settings.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                RectF focusRect = new RectF(touchRect);
                // Converts surface pixels into -1000..1000 camera area coordinates; the weight of
                // 1000 is the highest allowed.
                inverseMatrix.mapRect(focusRect);
                Logger.log("CameraActivity", "focusArea : " + focusRect.toShortString() + "    mCameraOrientation=" + cameraOrientation);
                final List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(new Rect((int) focusRect.left, (int) focusRect.top, (int) focusRect.right,
                        (int) focusRect.bottom), 1000));
                if (cameraParameters.getMaxNumFocusAreas() > 0) {
                    cameraParameters.setFocusAreas(focusAreas);
                }
                if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                    cameraParameters.setMeteringAreas(focusAreas);
                }
            }

            // Parameters are pushed before autoFocus so that the new areas are used.
            camera.setParameters(cameraParameters);
            camera.autoFocus(new FocusCallback(playSound));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only finger-up triggers focus, but every other action returns true, so the view keeps
        // receiving the gesture until ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();

            // The usable band lies between the top bar and the bottom bar, measured against the
            // full-size loading view.
            Rect previewRect = new Rect(0, topLayout.getHeight(), loadingView.getWidth(), loadingView.getHeight()
                    - bottomLayout.getHeight());

            if (focusEnabled && y >= previewRect.top && y <= previewRect.bottom) {
                // The square is clamped inside the band; with focusSize 150 and a top bar of 200,
                // a tap at (30, 210) gives targetX = max(0, -45) = 0 and targetY = max(200, 135) =
                // 200.
                int targetX = (int) (x - (focusSize / 2));
                targetX = Math.max(previewRect.left, targetX);
                targetX = Math.min(previewRect.right - focusSize, targetX);

                int targetY = (int) (y - (focusSize / 2));
                targetY = Math.max(previewRect.top, targetY);
                targetY = Math.min(previewRect.bottom - focusSize, targetY);

                final Rect targetFocusRect = new Rect(targetX, targetY, targetX + focusSize, targetY + focusSize);
                focusAt(targetFocusRect, true);
            } else {
                // Taps outside the band, or taps while focus is blocked, are not consumed.
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (RESULT_OK == resultCode) {
            if (102 == requestCode) {
                // The album's first selected path is sent back under "path" in the same intent,
                // and the camera screen closes; any other result code leaves the camera open.
                String[] path = intent.getStringArrayExtra("selectpath");
                if (path != null && path.length > 0) {
                    intent.putExtra("path", path[0]);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        }
    }

    private final class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context configContext) {
            super(configContext, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            Logger.log("CameraActivity", "onOrientationChanged : " + orientation);
            // Orientation is tracked only while a camera is open and configured, and unknown
            // readings are dropped so the last rounded angle stays.
            if (orientation != ORIENTATION_UNKNOWN && cameraId != -1 && camera != null && cameraParameters != null) {
                photoOrientation = roundOrientation(orientation, photoOrientation);
            }
        }
    }

    View topShade, bottomShade;

    AbsoluteLayout focusLayout;
    /**
     * A view inside focusLayout that focusAt moves to the focus rectangle.
     */
    View focusIndicator;
    private OrientationListener orientationListener;
    /**
     * Created on the first successful audible focus and released in onPause.
     */
    private MediaActionSound focusSound;

    private final class FocusCallback implements AutoFocusCallback {

        private boolean playSound;

        public FocusCallback(boolean playSound) {
            this.playSound = playSound;
        }

        @Override
        public final void onAutoFocus(boolean success, Camera camera) {
            // Focus is re-enabled whether or not focus succeeded; the sound plays only on success
            // for tap-triggered focus.
            focusEnabled = true;
            if (success && playSound) {
                try {
                    // MediaActionSound exists only from API 16 on; on older systems the lookup
                    // throws and is logged instead.
                    if (Class.forName("android.media.MediaActionSound") != null) {
                        if (focusSound == null) focusSound = new MediaActionSound();
                        focusSound.play(MediaActionSound.FOCUS_COMPLETE);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passed to takePicture in onClick when a photo is taken.
     */
    private Camera.ShutterCallback shutterCallback = new ShutterListener(this);
}

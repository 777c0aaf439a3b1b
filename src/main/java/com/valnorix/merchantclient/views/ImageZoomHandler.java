/*
 * Lets the user pan, pinch-zoom and fling a bitmap inside an ImageView, and closes the activity on
 * a tap. onTouch keeps currentMatrix in step with the gesture, clamps it with constrainMatrix and
 * pushes it to the view only in allowed cases. On release it starts a Fling thread, whose per-step
 * offsets reach TranslateHandler back on the thread that built this object. currentMatrix,
 * baseMatrix, activity and the scrolling and zooming flags are shared with TranslateHandler and
 * ZoomHandler. As a Picasso Target it also receives the loaded bitmap and hides the loading
 * overlay and hint.
 */
package com.valnorix.merchantclient.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class ImageZoomHandler implements View.OnTouchListener, Target {
    Activity activity;
    public ImageView imageView;
    public View loadingOverlay;
    public View hintView;
    /**
     * The matrix that gestures and fling steps edit. It can differ from the view's matrix when a
     * change is not shown, and each ACTION_DOWN resyncs it from the view. baseMatrix is the image
     * matrix at the first handled touch, which ZoomHandler restores.
     */
    Matrix currentMatrix = new Matrix();
    Matrix baseMatrix = new Matrix();
    /**
     * Snapshot taken at ACTION_DOWN or when a zoom starts. Moves and pinches are applied to a
     * fresh copy of it, so offsets and scales are relative to the gesture start rather than
     * cumulative.
     */
    private Matrix startMatrix = new Matrix();
    /**
     * Cleared by the first touch that finds a bitmap, so baseMatrix is captured once.
     */
    private boolean first = true;
    
    /**
     * UP ignores moves, DOWN pans with one finger, ZOOM scales with two.
     */
    private static final int UP = 0;
    private static final int ZOOM = 2;
    private static final int DOWN = 1;
    
    private int mode = UP;
    
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    
    /**
     * Finger spacing when the second finger went down, used as the denominator of the pinch scale.
     */
    private float oldDist = 1f;
    boolean scrolling = false;
    boolean zooming = false;
    
    private Fling flingThread;
    
    private VelocityTracker velocityTracker;
    
    
    
    public ImageZoomHandler(ImageView imageView, View loadingOverlay, Activity activity, View hintView)
    {
        this.imageView = imageView;
        this.activity = activity;
        this.loadingOverlay = loadingOverlay;
        this.hintView = hintView;
    }

    @SuppressLint("NewApi")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // The width and height reads further down need a BitmapDrawable, so without one the touch
        // is ignored.
        if (getDrawableBitmap(imageView) == null) {
            return false;
        }

        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        if (first) {
            first = false;
            baseMatrix.set(imageView.getImageMatrix());
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    // 计算当前速度
                    if (flingThread != null) {
                        // 如果上次还没有滑动完，停止
                        flingThread.cancel();
                        flingThread = null;
                    }
                    // Units of 20 give pixels per 20 ms, the same period the Fling thread sleeps,
                    // so each step moves about one sample's distance.
                    velocityTracker.computeCurrentVelocity(20);
                    int velocityX = (int) (velocityTracker.getXVelocity());
                    int velocityY = (int) (velocityTracker.getYVelocity());
                    flingThread = new Fling(velocityX, velocityY);
                    flingThread.start();
                }
                // Only a one-finger gesture that never became a pinch counts as a tap. Example:
                // down at (100,100) and up at (106,108) gives a distance of 10, which is not below
                // 10, so the activity stays.
                if(mode == DOWN){
                    float distX = lastPoint.x - event.getX(); 
                    float distY = lastPoint.y - event.getY();
                    float dist = FloatMath.sqrt((distX*distX + distY*distY));
                    if(dist < 10){
                        activity.finish();
                    }
                }
                mode = UP;
                if (velocityTracker != null)
                    velocityTracker.clear();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DOWN) {
                    // Pans by the whole offset from the touch-down point, applied to startMatrix.
                    // Only one-finger moves feed the velocity tracker.
                    currentMatrix.set(startMatrix);
                    currentMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    if (velocityTracker != null)
                        velocityTracker.addMovement(event);
                }
                else if (mode == ZOOM) {
                    float newDist = getFingerDistance(event);
                    // A spacing of 10 px or less is skipped, so tScale cannot blow up near zero.
                    // Example: fingers 200 px apart at the start and 300 px now give tScale 1.5
                    // about the fixed midpoint.
                    if(newDist > 10)
                    {
                        currentMatrix.set(startMatrix);
                        float tScale = newDist / oldDist;
                        currentMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                currentMatrix.set(imageView.getImageMatrix());
                startMatrix.set(currentMatrix);
                lastPoint.set(event.getX(), event.getY());
                mode = DOWN;
                if (velocityTracker == null)
                    velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;


            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a zoom only when the two are more than 10 px apart;
                // otherwise the mode stays as it was.
                oldDist = getFingerDistance(event);
                if (oldDist > 10f) {
                    startMatrix.set(currentMatrix);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }           
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger ends the gesture: the remaining finger's moves are
                // ignored, and its release is not treated as a tap.
                mode = UP;
                break;

            default:
                break;
        }
        // The clamped matrix is shown only while panning an image wider than the view, or while
        // zooming at a scale strictly between 1 and 10. Otherwise the view keeps its previous
        // matrix while currentMatrix keeps the change.
        constrainMatrix();
        float[] values = new float[9];
        currentMatrix.getValues(values);
        int scaledWidth = (int) (values[Matrix.MSCALE_X] * getDrawableBitmap(imageView).getWidth());
        if ((mode == DOWN) && (scaledWidth > imageView.getWidth())) {
            imageView.setImageMatrix(currentMatrix);
        }
        else {
            if ((mode == ZOOM) && (values[Matrix.MSCALE_X] > 1) && (values[Matrix.MSCALE_X] < 10))
            {
                imageView.setImageMatrix(currentMatrix);
            }
        }
        return false;
    }

    private static float getFingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Clamps the translation on each axis, so an image larger than the view leaves no empty edge
     * and a smaller one stays inside the view. Example: a view 1000 wide and a bitmap 500 wide at
     * scale 3 give 1500, so transX is held in [-500, 0]. At scale 1 the width is 500, so transX is
     * held in [0, 500]. Needs a bitmap in the view.
     */
    final void constrainMatrix() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        int scaledWidth = (int) (values[Matrix.MSCALE_X] * (getDrawableBitmap(imageView).getWidth()));
        if (scaledWidth > imageView.getWidth()) {
            int difference = imageView.getWidth() - scaledWidth;
            values[Matrix.MTRANS_X] = Math.max(values[Matrix.MTRANS_X], difference);
            values[Matrix.MTRANS_X] = Math.min(0, values[Matrix.MTRANS_X]);
        }
        else {
            int difference = imageView.getWidth() - scaledWidth;
            values[Matrix.MTRANS_X] = Math.min(values[Matrix.MTRANS_X], difference);
            values[Matrix.MTRANS_X] = Math.max(0, values[Matrix.MTRANS_X]);
        }
        int scaledHeight = (int) (values[Matrix.MSCALE_Y] * (getDrawableBitmap(imageView).getHeight()));
        if (scaledHeight > imageView.getHeight()) {
            int difference = imageView.getHeight() - scaledHeight;
            values[Matrix.MTRANS_Y] = Math.max(values[Matrix.MTRANS_Y], difference);
            values[Matrix.MTRANS_Y] = Math.min(0, values[Matrix.MTRANS_Y]);
        }
        else {
            int difference = imageView.getHeight() - scaledHeight;
            values[Matrix.MTRANS_Y] = Math.min(values[Matrix.MTRANS_Y], difference);
            values[Matrix.MTRANS_Y] = Math.max(0, values[Matrix.MTRANS_Y]);
        }
        currentMatrix.setValues(values);
    }
    
    /**
     * Background thread that only computes steps and posts them. Only the running flag is touched
     * across threads; every matrix change happens in TranslateHandler.
     */
    private final class Fling extends Thread {
        int velocityX = 0;
        int velocityY = 0;

        int stepsX = 0;
        int stepsY = 0;

        // a=v/t
        int accelX = 0;
        int accelY = 0;

        volatile boolean running = true;

        private Fling(int velX, int velY) {
            velocityX = velX;
            velocityY = velY;
            // One step per 3 units of speed. Example: velX 30 gives 10 steps and accelX -3,
            // slowing a rightward fling. An axis below 6 gets no step, since the loop starts at 1.
            stepsX = Math.abs(velocityX / 3);
            stepsY = Math.abs(velocityY / 3);
            accelX = velX > 0 ? -3 : 3;
            accelY = velY > 0 ? -3 : 3;
        }

        public final void cancel() {
            running = false;
        }

        @Override
        public final void run() {
            super.run();
            int i = 1;
            while (running && (i < stepsX || i < stepsY)) {
                int dx = 0;
                int dy = 0;
                if (i < stepsX) {
                    // i squared minus (i-1) squared is 2i-1, so each step moves v +
                    // accel*(2i-1)/2. Example: velX 30 and accelX -3 give 28 at i=1, 25 at i=2,
                    // and 4 at i=9, the last step.
                    dx = (int) (velocityX + 0.5 * accelX * (Math.pow(i, 2) - Math.pow(i - 1, 2)));
                }
                if (i < stepsY) {
                    dy = (int) (velocityY + 0.5 * accelY * (Math.pow(i, 2) - Math.pow(i - 1, 2)));
                }
                i++;
                // arg1 and arg2 carry the step, so the matrix is changed on the handler's thread
                // rather than on this one.
                translateHandler.sendMessage(translateHandler.obtainMessage(0, dx, dy));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns null when there is no drawable or the drawable is not a BitmapDrawable. onTouch and
     * both handlers depend on this result.
     */
    static Bitmap getDrawableBitmap(ImageView image) {
        Bitmap bitmap = null;
        final Drawable drawable = image.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if(bd != null)
                bitmap = bd.getBitmap();
        }
        return bitmap;
    }
    
    /**
     * No-argument Handlers attach to the Looper of the constructing thread, so this object must be
     * built on a thread with a Looper, normally the UI thread. Field initializers run before the
     * constructor body wherever they appear.
     */
    Handler translateHandler = new TranslateHandler(this);
    Handler zoomHandler = new ZoomHandler(this);

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
        if(loadingOverlay != null){
            loadingOverlay.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Failure and the placeholder stage change nothing, so the loading overlay stays as it was.
     */
    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
        
    }
}

// Stand-in for the MLSImage renderer view (not rebuilt): shows the image and a movable stamp, calls its listeners and saves a JPEG; filters are not rendered.
package com.mlsimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mlsimage.filter.MLSFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a downsampled image and one stamp whose centre point, scale and rotation are shared by
 * drawing, touch handling and saving through the one matrix that stampMatrix builds. setImage
 * decodes twice, first for bounds to pick a power-of-two sample size and then for pixels, and
 * posts the listener callback. saveToPictures maps the stamp matrix back through the inverted
 * image matrix onto a copy of the decoded image before writing it, then posts the resulting Uri to
 * the listener.
 */
public class MLSImageViewWithStamp extends ImageView {
    private MLSRenderer.OnSetImageBitmapListener imageListener;
    private Bitmap image;
    private Bitmap stamp;
    private Bitmap editBitmap;
    private Bitmap deleteBitmap;
    private int prePivotX;
    private int prePivotY;
    private int lastPointX;
    private int lastPointY;
    private float scaleValue = 1f;
    private float degree;

    public MLSImageViewWithStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageBitmapListener(MLSRenderer.OnSetImageBitmapListener listener) {
        imageListener = listener;
    }

    /** Decodes the file or content Uri (long side at most 1280) and reports back once it shows. */
    public void setImage(Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(uri, opts);
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1280) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        image = decode(uri, opts);
        setImageBitmap(image);
        post(new Runnable() {
            @Override
            public void run() {
                if (imageListener != null) {
                    imageListener.afterSetImageBitmap();
                }
            }
        });
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return BitmapFactory.decodeFile(uri.getPath(), opts);
        }
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
        }
    }

    public void setNewFilter(MLSFilter filter) {
    }

    /** A new stamp is placed at the centre of the view, unscaled and unrotated. */
    public void setStampBitmap(Bitmap bitmap, boolean keepPlacement) {
        stamp = bitmap;
        if (!keepPlacement) {
            prePivotX = lastPointX = getWidth() / 2;
            prePivotY = lastPointY = getHeight() / 2;
            scaleValue = 1f;
            degree = 0f;
        }
        invalidate();
    }

    public void setStampEditBitmap(Bitmap edit, Bitmap delete) {
        editBitmap = edit;
        deleteBitmap = delete;
        invalidate();
    }

    /** Pivot and last point of the stamp in view pixels; the stamp is drawn centred on the last point. */
    public void setTranslate(int pivotX, int pivotY, int pointX, int pointY) {
        prePivotX = pivotX;
        prePivotY = pivotY;
        lastPointX = pointX;
        lastPointY = pointY;
        invalidate();
    }

    public void setScaleValue(float scale) {
        scaleValue = scale;
        invalidate();
    }

    public void setRotateDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    public boolean isStampDelete() {
        return stamp == null;
    }

    public float getDegree() { return degree; }
    public int getPrePivotX() { return prePivotX; }
    public int getPrePivotY() { return prePivotY; }
    public int getLastPointX() { return lastPointX; }
    public int getLastPointY() { return lastPointY; }
    public float getScaleValue() { return scaleValue; }

    private Matrix stampMatrix() {
        Matrix m = new Matrix();
        m.postTranslate(-stamp.getWidth() / 2f, -stamp.getHeight() / 2f);
        m.postScale(scaleValue, scaleValue);
        m.postRotate(degree);
        m.postTranslate(lastPointX, lastPointY);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stamp != null && !stamp.isRecycled()) {
            Matrix m = stampMatrix();
            canvas.drawBitmap(stamp, m, null);
            float[] corners = {0, 0, stamp.getWidth(), 0, 0, stamp.getHeight()};
            m.mapPoints(corners);
            if (deleteBitmap != null) {
                canvas.drawBitmap(deleteBitmap, corners[0] - deleteBitmap.getWidth() / 2f, corners[1] - deleteBitmap.getHeight() / 2f, null);
            }
            if (editBitmap != null) {
                canvas.drawBitmap(editBitmap, corners[2] - editBitmap.getWidth() / 2f, corners[3] - editBitmap.getHeight() / 2f, null);
            }
        }
    }

    /** A tap on the delete button removes the stamp; dragging elsewhere moves it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stamp == null) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN && deleteBitmap != null) {
            float[] corner = {0, 0};
            stampMatrix().mapPoints(corner);
            if (Math.abs(x - corner[0]) <= deleteBitmap.getWidth() && Math.abs(y - corner[1]) <= deleteBitmap.getHeight()) {
                stamp = null;
                invalidate();
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            prePivotX = lastPointX;
            prePivotY = lastPointY;
            lastPointX = x;
            lastPointY = y;
            invalidate();
        }
        return true;
    }

    /** Writes the image with the stamp as a JPEG into Pictures/dir/fileName; the listener gets its Uri, or null on failure. */
    public void saveToPictures(String dir, String fileName, final MLSImage.OnPictureSavedListener listener) {
        Uri saved = null;
        if (image != null) {
            Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
            if (stamp != null && !stamp.isRecycled()) {
                Canvas canvas = new Canvas(out);
                Matrix toImage = new Matrix();
                getImageMatrix().invert(toImage);
                toImage.preTranslate(-getPaddingLeft(), -getPaddingTop());
                Matrix m = stampMatrix();
                m.postConcat(toImage);
                canvas.drawBitmap(stamp, m, null);
            }
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
            folder.mkdirs();
            File file = new File(folder, fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (out.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    saved = Uri.fromFile(file);
                }
            } catch (IOException e) {
                saved = null;
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException e) { }
                }
            }
        }
        final Uri result = saved;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(result);
            }
        });
    }
}

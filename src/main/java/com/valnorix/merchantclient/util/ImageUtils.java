/*
 * Image helpers. loadImageAsync runs an ImageLoadTask on a new thread, and both transformation
 * factories end in roundBitmap. getImageSize reads a file's dimensions without decoding pixels.
 * roundBitmap draws a grey rounded-rectangle mask, then draws the source through it with SRC_IN so
 * that only masked pixels remain, optionally desaturated.
 */
package com.valnorix.merchantclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.squareup.picasso.Transformation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {
  public static void loadImageAsync(final String url, final ImageLoadListener listener, final Context context) {
    // An empty or null URL is dropped without any listener callback.
    if (TextUtils.isEmpty(url)) return;

    // Each call starts its own thread; no pool is used.
    Thread thread = new Thread(new ImageLoadTask(listener, context, url));
    thread.start();
  }

  public static Transformation getRoundTransformation(Context context, final float radius, boolean grayscal) {
    return new RoundedTransformation(context, radius, grayscal);
  }

  public static Transformation getCircleTransformation(Context context, boolean grayscal) {
    return new CircleTransformation(context, grayscal);
  }

  /**
   * bitmapSrc is recycled after a successful draw. Null is returned if allocation or drawing
   * fails, including on OutOfMemoryError.
   */
  static Bitmap roundBitmap(Bitmap bitmapSrc, boolean round, float ovalRadius, boolean grayScal) {
    Bitmap output = null;
    float roundPx = ovalRadius;
    int w = bitmapSrc.getWidth();
    int h = bitmapSrc.getHeight();
    try {
      output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(output);

      final int color = Color.GRAY;
      final Paint paint = new Paint();
      paint.setColor(color);
      final Rect rect = new Rect(0, 0, w, h);
      final RectF rectF = new RectF(rect);
      paint.setAntiAlias(true);
      canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
      if (!round) {
        // keep the bottom corners square
        Rect bot = new Rect(0, h - 15, w, h);
        canvas.drawRect(bot, paint);
      }
      // SRC_IN keeps source pixels only where the grey mask has alpha, clipping the image to the
      // rounded shape and replacing the grey.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

      if (grayScal) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
      }

      canvas.drawBitmap(bitmapSrc, rect, rectF, paint);
      if (!(bitmapSrc == null || bitmapSrc.isRecycled())) {
        bitmapSrc.recycle();
      }
    } catch (Exception e) {
      output = null;
    } catch (OutOfMemoryError e) {
      output = null;
    }
    return output;
  }

  /**
   * Returns {width, height}, or {0, 0} when the file is missing. A file BitmapFactory cannot read
   * leaves -1 in both.
   */
  public static int[] getImageSize(String path) {
    InputStream is = null;
    int[] size = new int[]{0, 0};
    try {
      is = new FileInputStream(path);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, options);
      size = new int[]{options.outWidth, options.outHeight};
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      if (is != null)
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    return size;
  }

  public static interface ImageLoadListener {
    public void onStart();

    public void onError();

    public void onSuccess(Bitmap bitmap);
  }
}

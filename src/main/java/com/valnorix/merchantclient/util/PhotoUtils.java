/*
 * Photo file helpers. They decode images from disk with power-of-two downsampling in RGB_565, read
 * the EXIF orientation and rotate to match, and write bitmaps to JPEG bytes or files.
 * loadRotatedBitmap chains getExifRotation, decodeFullBitmap and rotateBitmap. The static block
 * creates the two storage folders the first time the class is used, if the card is mounted.
 */
package com.valnorix.merchantclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PhotoUtils {
  public static final String appDir = Environment.getExternalStorageDirectory().getPath() + "/merchantclient/";
  public static final String photoDir = Environment.getExternalStorageDirectory().getPath() + "/mls_photo/";

  public static boolean isSdCardMounted() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  public static Bitmap decodeSampledBitmap(final String path, final int targetWidth) {
    try {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      // This bounds-only pass fills outWidth and outHeight without allocating pixels, so the
      // sample size is chosen before the real decode.
      BitmapFactory.decodeFile(path, options);

      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;
      // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha.
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inPurgeable = true;
      options.inInputShareable = true;
      int srcSize = options.outWidth;
      // Halves the width until it is at most twice targetWidth. E.g. width 4000 and 500
      // give sample 4, so the decoded width is about 1000. Only width is checked. An undecodable
      // file leaves outWidth at -1, so the loop is skipped and null is returned.
      while ((float) srcSize / targetWidth > 2.0f) {
        options.inSampleSize = options.inSampleSize << 1;
        srcSize = srcSize >> 1;
      }
      return BitmapFactory.decodeFile(path, options);
    } catch (final Exception ignored) {
      return null;
    }
  }

  private static Bitmap decodeFullBitmap(final String path) {
    try {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);

      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inPurgeable = true;
      options.inInputShareable = true;
      int srcSize = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
      // Halves the larger side until it is at most 900 px (1.8 × 500). For example, 3000x2000
      // becomes 1500, then 750, which gives sample 4 and a decode of about 750x500.
      while (srcSize / 500.0f > 1.8f) {
        options.inSampleSize = options.inSampleSize << 1;
        srcSize = srcSize >> 1;
      }
      return BitmapFactory.decodeFile(path, options);
    } catch (final Exception ignored) {
      return null;
    }
  }

  public static byte[] bitmapToBytes(final Bitmap bitmap) {
    // Four bytes per pixel is the raw ARGB size, which lets the stream hold typical JPEG output
    // without growing. Quality 100 keeps the most detail.
    final int bufferSize = bitmap.getHeight() * bitmap.getWidth() * 4; // max size of the picture
    final ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    final byte[] bytes = baos.toByteArray();
    try {
      baos.close();
    } catch (final IOException e1) {
      e1.printStackTrace();
    }
    return bytes;
  }

  public static int getExifRotation(final String path) {
    int degree = 0;
    try {
      final ExifInterface exifReader = new ExifInterface(path);
      // Only the three pure rotations are mapped. Mirrored or missing orientations, and unreadable
      // files, give 0.
      switch (exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
        default:
          break;
      }
    } catch (final IOException e) {
      e.printStackTrace();
    }
    return degree;
  }

  public static Bitmap rotateBitmap(final Bitmap src, final int degrees) {
    final int w = src.getWidth();
    final int h = src.getHeight();
    final Matrix matrix = new Matrix();
    // Rotating about the centre lets createBitmap fit the output to the rotated bounds, so 90 or
    // 270 degrees swaps width and height.
    matrix.setRotate(degrees, w / 2.0f, h / 2.0f);
    Bitmap bmp;
    try {
      bmp = Bitmap.createBitmap(src, 0, 0, w, h, matrix, false);
    } catch (OutOfMemoryError e) {
      // fall back to the unrotated bitmap
      bmp = src;
      System.gc();
    }
    return bmp;
  }

  public static Bitmap loadRotatedBitmap(final String path) {
    int rotation = getExifRotation(path);
    // A 90°, 180° or 270° tag is applied. Images without one are returned as decoded.
    if (rotation != 0) return rotateBitmap(decodeFullBitmap(path), rotation);
    else
      return decodeFullBitmap(path);
  }

  public static String saveBitmap(final String path, final Bitmap bitmap) {
    return saveBitmap(path, bitmap, Bitmap.CompressFormat.JPEG);
  }

  public static String saveBitmap(final String path, final Bitmap bitmap, Bitmap.CompressFormat format) {
    final File file = new File(path);
    try {
      // createNewFile leaves an existing file, which FileOutputStream then truncates. A missing
      // parent directory throws, and the method returns null.
      file.createNewFile();
      final FileOutputStream fos = new FileOutputStream(file);
      try {
        bitmap.compress(format, 100, fos);
        fos.flush();
      } finally {
        fos.close();
      }
      // Recycled only after a successful write, so the caller must not use the bitmap afterwards.
      // On failure it stays intact.
      bitmap.recycle();
    } catch (final Exception e) {
      e.printStackTrace();
      return null;
    }
    return path;
  }

  static {
    // Without a mounted card no folders are created here, and later saves into them return null.
    if (PhotoUtils.isSdCardMounted()) {
      final File app = new File(appDir);
      if (!app.exists()) app.mkdirs();
      final File photo = new File(photoDir);
      if (!photo.exists()) photo.mkdirs();
    }
  }
}

/*
 * Picasso transformation that clips each loaded bitmap through ImageUtils.roundBitmap, with the
 * shorter side as corner radius and optional grayscale, then recycles the source.
 */
package com.valnorix.merchantclient.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

final class CircleTransformation implements Transformation {
  final Context context;
  final boolean grayscale;

  CircleTransformation(final Context context, final boolean grayscale) {
    this.context = context;
    this.grayscale = grayscale;
  }

  @Override
  public final Bitmap transform(Bitmap source) {
    final int min = Math.min(source.getWidth(), source.getHeight());
    final Bitmap round = ImageUtils.roundBitmap(source, true, min, grayscale);

    if (!source.isRecycled()) source.recycle();

    return round;
  }

  @Override
  public final String key() {
    // Picasso tells cached results apart by this key, so the grayscale and colour variants get
    // different keys.
    return grayscale ? "getCircleTransformation_grayscal" : "getCircleTransformation";
  }
}

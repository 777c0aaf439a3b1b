/*
 * Picasso transformation that rounds all four corners of each bitmap with a fixed radius through
 * ImageUtils.roundBitmap, optionally in grayscale, then recycles the source.
 */
package com.valnorix.merchantclient.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

final class RoundedTransformation implements Transformation {
  final Context context;
  final boolean roundAll;
  final float radius;
  final boolean grayscale;

  RoundedTransformation(Context context, float radius, boolean grayscale) {
    this.context = context;
    // Always true, so roundBitmap's square-bottom branch never runs for this transformation.
    this.roundAll = true;
    this.radius = radius;
    this.grayscale = grayscale;
  }

  @Override
  public final Bitmap transform(Bitmap source) {
    final Bitmap round = ImageUtils.roundBitmap(source, roundAll, radius, grayscale);

    if (!source.isRecycled()) source.recycle();

    return round;
  }

  @Override
  public final String key() {
    return grayscale ? "getRoundTransformation_grayscal" : "getRoundTransformation";
  }
}

/*
 * Fetches a URL into a Bitmap synchronously with Picasso and reports start, success or failure to
 * an optional listener.
 */
package com.valnorix.merchantclient.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.io.IOException;

final class ImageLoadTask implements Runnable {
  final Context context;
  final ImageUtils.ImageLoadListener listener;
  final String url;

  ImageLoadTask(final ImageUtils.ImageLoadListener listener, final Context context, final String url) {
    this.listener = listener;
    this.context = context;
    this.url = url;
  }

  @Override
  public final void run() {
    if (listener != null) listener.onStart();

    Bitmap result = null;

    try {
      // get() blocks, so this must run off the main thread; an IOException leaves result null and
      // leads to onError. Callbacks arrive on this worker thread.
      result = Picasso.with(context).load(url).get();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (listener == null) return;

    if (result != null) listener.onSuccess(result);
    else
      listener.onError();
  }
}

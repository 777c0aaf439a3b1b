/*
 * Listener for downloading the stamp described by stampInfo. It shows the activity's loading state
 * while the load runs and posts a StampBitmapTask on success. On failure it starts a second load
 * of stampInfo.title through NestedStampLoadCallback, which shows that result the same way.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;

import com.valnorix.merchantclient.AppStateListener;
import com.valnorix.merchantclient.model.EffectDescriptor;
import com.valnorix.merchantclient.util.ImageUtils;

final class StampLoadCallback implements ImageUtils.ImageLoadListener {
    final ImageFilterActivity activity;
    final EffectDescriptor stampInfo;

    StampLoadCallback(ImageFilterActivity activity, EffectDescriptor stampInfo) {
        this.activity=activity;
        this.stampInfo =stampInfo;
    }

//    stamp download success
    @Override public final void onSuccess(final Bitmap bitmap) {
        activity.setLoading(false);
        if (bitmap != null) {
            // A live activity must be tracked to post to; otherwise the bitmap is discarded.
            if (AppStateListener.activityCount <= 0 || AppStateListener.currentActivity == null)
            {
            } else {
                AppStateListener.currentActivity.runOnUiThread(new StampBitmapTask(this, bitmap));
            }
        }
    }

    @Override
    public final void onStart() {
        activity.setLoading(true);
    }

//                stamp download failure, load the descriptor's image with a second callback
    @Override
    public final void onError() {
        activity.setLoading(false);
        // The fallback callback keeps this instance as its owner, so it reaches the same activity.
        ImageUtils.loadImageAsync(this.stampInfo.title, new NestedStampLoadCallback(this), activity);
    }
}

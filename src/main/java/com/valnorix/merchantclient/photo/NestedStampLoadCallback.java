/*
 * Listener for the fallback stamp load that StampLoadCallback.onError starts: it turns the
 * activity's loading state on at start and off on error or success, and on success posts a
 * NestedStampBitmapTask to the current activity's UI thread.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;

import com.valnorix.merchantclient.AppStateListener;
import com.valnorix.merchantclient.util.ImageUtils;

final class NestedStampLoadCallback implements ImageUtils.ImageLoadListener {
    final StampLoadCallback owner;

    NestedStampLoadCallback(StampLoadCallback owner) {
        this.owner = owner;
    }

    public final void onSuccess(final Bitmap bitmap) {
        this.owner.activity.setLoading(false);
        if (bitmap != null) {
            // When no live activity is tracked, the loaded bitmap is dropped without being shown.
            if (AppStateListener.activityCount <= 0 || AppStateListener.currentActivity == null)
            {
            } else {

                AppStateListener.currentActivity.runOnUiThread(new NestedStampBitmapTask(this, bitmap));
            }
        }
    }

    @Override
    public final void onStart() {
        this.owner.activity.setLoading(true);
    }

    @Override
    public final void onError() {
        this.owner.activity.setLoading(false);
    }
}

/*
 * Handles the first stamp download for a StampLoadRunnable. A non-null bitmap goes to
 * ApplyStampRunnable on the UI thread; on error, it starts a second load of the stamp model's
 * title with FallbackBitmapCallback.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;

import com.valnorix.merchantclient.AppStateListener;
import com.valnorix.merchantclient.util.ImageUtils;

/**
 * 加载图片的监听器
 */
final class StampBitmapCallback implements ImageUtils.ImageLoadListener {
	final StampLoadRunnable owner;
	
	StampBitmapCallback(StampLoadRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onStart() {}

	@Override
	public final void onSuccess(Bitmap bitmap) {
		if (bitmap != null) {
			// The bitmap is posted only while AppStateListener reports at least one activity and a
			// current one.
			if (AppStateListener.activityCount > 0 && AppStateListener.currentActivity != null) {
				AppStateListener.currentActivity.runOnUiThread(new ApplyStampRunnable(this, bitmap));
			}
		}
	}

	@Override
	public final void onError() {
		// Only one fallback is tried; if it fails, FallbackBitmapCallback ends the chain.
		ImageUtils.loadImageAsync(owner.listener.stampModel.title, new FallbackBitmapCallback(this), owner.listener.activity);
	}
}

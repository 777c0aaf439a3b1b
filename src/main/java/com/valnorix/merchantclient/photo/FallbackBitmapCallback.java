/*
 * Receives the stamp image from the second request that StampBitmapCallback starts when its first
 * load fails. A non-null bitmap is passed to ApplyFallbackStampRunnable on the UI thread.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;

import com.valnorix.merchantclient.AppStateListener;
import com.valnorix.merchantclient.util.ImageUtils;

/**
 * 下载最新贴图失败则下载原来的贴图
 */
final class FallbackBitmapCallback implements ImageUtils.ImageLoadListener {
	final StampBitmapCallback owner;
	
	FallbackBitmapCallback(StampBitmapCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onStart() {}

	@Override
	public final void onSuccess(final Bitmap bitmap) {
		if (bitmap != null) {
			// The bitmap is posted only while AppStateListener reports at least one activity and a
			// current one; otherwise it is dropped.
			if (AppStateListener.activityCount > 0 && AppStateListener.currentActivity != null) {
				AppStateListener.currentActivity.runOnUiThread(new ApplyFallbackStampRunnable(this, bitmap));
			}
		}
	}

	/**
	 * If the fallback load also fails, the image is left without a stamp.
	 */
	@Override
	public final void onError() {}
}

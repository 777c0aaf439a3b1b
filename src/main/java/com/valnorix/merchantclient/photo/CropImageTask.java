/*
 * Crops the chosen photo. If the full decode runs out of memory, it retries once with a smaller,
 * downsampled decode. In every case it then hides the loading view and finishes the activity.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.BitmapFactory;

import com.valnorix.merchantclient.AppConstants;
import com.valnorix.merchantclient.views.LoadingController;

/**
 * 裁剪图片
 */
final class CropImageTask implements Runnable {
	final PhotoCropActivity activity;
	final LoadingController loadingView;
	
	CropImageTask(PhotoCropActivity activity, LoadingController loadingView) {
		this.activity = activity;
		this.loadingView = loadingView;
	}
	
	@Override
	public final void run() {
		try {
			PhotoCropActivity.cropImage(activity, null);
		} catch (OutOfMemoryError e) {
			try {
				int width = AppConstants.screenWidth;
				// Keeps the source aspect ratio at screen width; for example, a 3000x4000 source
				// at width 1080 gives 1440.
				int height = AppConstants.screenWidth * activity.decodeOptions.outHeight / activity.decodeOptions.outWidth;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.outWidth = width;
				opts.outHeight = height;
				// outWidth/outHeight are outputs only; the sample size is what shrinks the decode.
				opts.inSampleSize = Math.max(1, activity.decodeOptions.outWidth / width);
				PhotoCropActivity.cropImage(activity, opts);
			} catch (Exception e2) {}
		} finally {
			// This block runs after success, after the retry, and after any failure, so loading is
			// always hidden. Hiding goes through runOnUiThread because views may only change on
			// the UI thread.
			activity.runOnUiThread(new DismissLoadingTask(this));
			activity.finish();
		}
	}
}

/*
 * Sets the progress bar to the uploaded fraction of its maximum; for example, 0.25 with a maximum
 * of 100 gives 25, and the cast drops fractions, so 0.999 gives 99.
 */
package com.valnorix.merchantclient.photo;

import com.valnorix.merchantclient.http.ProgressMultipartEntity;

/**
 * 添加图片进度条监听器
 */
final class UploadProgressListener implements ProgressMultipartEntity.ProgressListener {
	final UploadActivity activity;
	
	UploadProgressListener(UploadActivity activity) {this.activity = activity;}
	
	@Override
	public final void onProgress(float percen) {
		activity.progressBar.setProgress((int) (activity.progressBar.getMax() * percen));
	}
}

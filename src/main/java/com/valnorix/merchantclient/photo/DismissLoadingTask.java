/*
 * Hides the loading view held by a CropImageTask; it is posted to the UI thread when cropping
 * ends.
 */
package com.valnorix.merchantclient.photo;

/**
 * 移除loading动画
 */
final class DismissLoadingTask implements Runnable {
	final CropImageTask task;
	
	DismissLoadingTask(CropImageTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		task.loadingView.hideProgress();
	}
}

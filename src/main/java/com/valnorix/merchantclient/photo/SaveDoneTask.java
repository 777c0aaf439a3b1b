/*
 * Hides the loading view that SavePhotoTask passes in; it is posted to the UI thread after a photo
 * is saved.
 */
package com.valnorix.merchantclient.photo;

import com.valnorix.merchantclient.views.LoadingController;

/**
 * 移除保存loading动画
 */
final class SaveDoneTask implements Runnable {
	final SavePhotoTask task;
	final LoadingController loadingView;
	
	SaveDoneTask(SavePhotoTask task, LoadingController loadingView) {
		this.task = task;
		this.loadingView = loadingView;
	}
	
	@Override
	public final void run() {
		loadingView.hideProgress();
	}
}

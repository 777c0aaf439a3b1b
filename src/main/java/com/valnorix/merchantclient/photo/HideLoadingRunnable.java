/*
 * Hides the filter activity's temporary image after rendering; it runs on the UI thread because it
 * changes a view's visibility.
 */
package com.valnorix.merchantclient.photo;

import android.view.View;

/**
 * 隐藏临时图片
 */
final class HideLoadingRunnable implements Runnable {
	final FilterRenderListener listener;
	
	HideLoadingRunnable(FilterRenderListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.activity.tempImage.setVisibility(View.GONE);
	}
}

/*
 * Sets the view's own adapter on it again, as a task that can be posted to run later.
 */
package com.valnorix.merchantclient.photo;

/**
 * 重新设置列表Adapter
 */
final class SetAdapterTask implements Runnable {
	final PhotoChooseView view;
	
	SetAdapterTask(PhotoChooseView view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.setAdapter(view.adapter);
	}
}

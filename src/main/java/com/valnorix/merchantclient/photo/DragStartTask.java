/*
 * Starts a drag on the grid: it prepares the drag, vibrates for 50 ms, hides the pressed item, and
 * draws a floating copy of it at the touch point.
 */
package com.valnorix.merchantclient.photo;

import android.view.View;

/**
 * 开启gridview拖拽的模式
 */
final class DragStartTask implements Runnable {
	final DragGridView view;
	
	DragStartTask(DragGridView view) {this.view = view;}
	
	@Override
	public final void run() {
		view.prepareDrag();
		view.vibrator.vibrate(50L);
		view.dragItemView.setVisibility(View.INVISIBLE);
		view.createDragImage(view.dragBitmap, view.downX, view.downY);
	}
}

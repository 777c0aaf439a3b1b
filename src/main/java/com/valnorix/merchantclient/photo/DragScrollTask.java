/*
 * Scrolls the grid automatically while a dragged item is held near its top or bottom. It reposts
 * the grid's moveRunnable every 25 ms until the touch leaves those zones.
 */
package com.valnorix.merchantclient.photo;

import android.os.Build;
import android.view.View;

/**
 * gridview拖拽时到两边自动滑动类
 */
final class DragScrollTask implements Runnable {
	final DragGridView view;
	
	DragScrollTask(DragGridView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		int scroll = 0;
		// Below lowerBound the offset is -80 px and above upperBound it is 80 px. Between the two,
		// the repeat is cancelled and the offset is 0.
		if (view.touchY > view.lowerBound) {
            scroll = -80;
            view.handler.postDelayed(view.moveRunnable, 25);
        } else if (view.touchY < view.upperBound) {
       	   scroll = 80;
           view.handler.postDelayed(view.moveRunnable, 25);
        } else {
           scroll = 0;
           view.handler.removeCallbacks(view.moveRunnable);
        }
        
        view.dragTo(view.touchX, view.touchY);
        View child = view.getChildAt(view.dragPosition - view.getFirstVisiblePosition());
        // On Honeycomb and later, the list scrolls so the dragged item's top moves by the offset.
        // From Froyo it can only bring the dragged item into view, and older releases do not
        // scroll at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	view.smoothScrollToPositionFromTop(view.dragPosition, child.getTop() + scroll);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	view.smoothScrollToPosition(view.dragPosition);
        }
	}
}

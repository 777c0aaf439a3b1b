/*
 * List view that keeps the bottom row anchored when its height changes, and delays selection by
 * 100 ms so that repeated setSelection calls collapse into the last one.
 */
package com.valnorix.merchantclient.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class IMListView extends ListView {
    private Runnable pendingScroll;

	public IMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int last = getLastVisiblePosition();
		View v = getChildAt(last - getFirstVisiblePosition());
		if (v != null) {
			int top = v.getTop();
			// This is the distance of the last visible row's top from the old bottom: oldh 800 and
			// top 700 give 100, so with h 500 the row is placed at 400.
			int off = oldh - top;
			int newOff = h - off;
			setSelectionFromTop(last, newOff);
		} else {
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}
	
	@Override
	public void setSelection(int position) {
	    removeCallbacks(pendingScroll);
	    pendingScroll = new ListScrollRunnable(this, position);
	    postDelayed(pendingScroll, 100);
	}

	// Performs the actual selection once the delayed runnable fires.
	void selectImmediately(int position) {
		super.setSelection(position);
	}
}

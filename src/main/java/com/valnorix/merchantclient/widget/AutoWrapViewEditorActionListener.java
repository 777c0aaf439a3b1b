/*
 * Commits the wrap view's pending input when the keyboard's Done action fires.
 */
package com.valnorix.merchantclient.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

class AutoWrapViewEditorActionListener implements
		android.widget.TextView.OnEditorActionListener {
	final AutoWrapView wrapView;

	AutoWrapViewEditorActionListener(final AutoWrapView wrapView) {
		this.wrapView = wrapView;
	}

	@Override
	public boolean onEditorAction(final android.widget.TextView v, final int actionId, final KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			wrapView.commitInput();
		}
		// Returns true for every action, Done or not, so each one is marked consumed.
		return true;
	}
}

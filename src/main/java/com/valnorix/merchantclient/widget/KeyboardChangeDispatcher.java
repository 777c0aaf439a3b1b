/*
 * Sends each keyboard shown or hidden event to every listener in the static list that all
 * KeybroadChangedLayout instances share, passing the height through unchanged.
 */
package com.valnorix.merchantclient.widget;

final class KeyboardChangeDispatcher implements KeybroadChangedLayout.OnKeyboardChangeListener {
	
	final KeybroadChangedLayout layout;
	
	KeyboardChangeDispatcher(final KeybroadChangedLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onKeyboardShown(final int keyboardHeight) {
		for (final KeybroadChangedLayout.OnKeyboardChangeListener listener : KeybroadChangedLayout.listeners) {
			listener.onKeyboardShown(keyboardHeight);
		}
	}

	@Override
	public void onKeyboardHidden(final int keyboardHeight) {
		// Hidden events reach the same listeners as shown events, in the same order.
		for (final KeybroadChangedLayout.OnKeyboardChangeListener listener : KeybroadChangedLayout.listeners) {
			listener.onKeyboardHidden(keyboardHeight);
		}
	}
}

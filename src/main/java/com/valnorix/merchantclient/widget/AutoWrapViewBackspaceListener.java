/*
 * Turns a backspace in an AutoWrapView's input field into removal of the label just before that
 * field, but only when the field was already empty. The key-down event stores a snapshot of the
 * text on the view, and the key-up event reads it back, so the two must come in that order.
 */
package com.valnorix.merchantclient.widget;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.valnorix.merchantclient.im.ImListModel;

class AutoWrapViewBackspaceListener implements View.OnKeyListener {
	final AutoWrapView wrapView;

	final EditText editText;

	AutoWrapViewBackspaceListener(final AutoWrapView wrapView,
			final EditText editText) {
		this.wrapView = wrapView;
		this.editText = editText;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				wrapView.pendingText = editText.getText().toString();
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				// Example: if the field holds "a", key-down stores "a", so key-up sees non-empty
				// text and the key deletes the character. If the field is empty, key-down stores
				// "", so key-up removes the preceding label.
				if (TextUtils.isEmpty(wrapView.pendingText)
						&& wrapView.getChildCount() > 1) {
					final View tagView = wrapView.getChildAt(wrapView
							.indexOfChild(editText) - 1);
					// 非用户输入文字而删除
					final AutoWrapView.LabelTag labelTag = (AutoWrapView.LabelTag) tagView.getTag();
					if (labelTag != null && labelTag.label != null) {
						final ImListModel.ImModelItem.Label label = labelTag.label;
						wrapView.removeLabel(label);
						if (wrapView.listener != null) {
							// 条目被删除
							wrapView.listener.onLabelRemoved(label);
						}
					}
					// The key-up is consumed even when the preceding child carries no label.
					return true;
				}
			}
		}
		return false;
	}
}

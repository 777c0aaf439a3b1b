/*
 * Toggles a label's selected state when it is clicked and reports the new state to the wrap view's
 * listener, but only while the view has no input field.
 */
package com.valnorix.merchantclient.widget;

import android.view.View;

import com.valnorix.merchantclient.im.ImListModel;

class LabelSelectListener implements View.OnClickListener {
	final AutoWrapView wrapView;

	final android.widget.TextView labelView;

	final ImListModel.ImModelItem.Label label;

	LabelSelectListener(final AutoWrapView wrapView,
			final android.widget.TextView labelView, final ImListModel.ImModelItem.Label label) {
		this.wrapView = wrapView;
		this.labelView = labelView;
		this.label = label;
	}

	@Override
	public void onClick(final View v) {
		// While an input field exists, a click changes neither the view nor the label.
		if (wrapView.inputField != null) {
			return;
		}
		labelView.setSelected(!labelView.isSelected());
		// The label mirrors the view's new state; onLabelAdded adds or removes by that flag.
		label.selected = labelView.isSelected();
		// With no listener set, the toggle still updates both the view and the label.
		if (wrapView.listener != null) {
			wrapView.listener.onLabelAdded(label);
		}
	}
}

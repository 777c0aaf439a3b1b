/*
 * Handles a button press by doing nothing, so the button only closes the alert.
 */
package com.valnorix.merchantclient.photo;

import android.content.DialogInterface;

/**
 * PreviewActivity的Alter点击监听器
 */
final class PreviewEmptyClickListener implements DialogInterface.OnClickListener {
	final PreviewActivity activity;
	
	PreviewEmptyClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}

/*
 * When the delete dialog is confirmed, removes the picture from the preview adapter. It then
 * either closes the preview if no pictures remain or updates the "current/total" title.
 */
package com.valnorix.merchantclient.photo;

import android.content.DialogInterface;

/**
 * PreviewActivity中删除已选图片的Alter确认点击监听器
 */
final class DeletePreviewClickListener implements DialogInterface.OnClickListener {
	final PreviewActivity activity;
	final int position;
	
	DeletePreviewClickListener(PreviewActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// position is fixed when the listener is built, so it must still point at the same item
		// when the dialog is confirmed.
		activity.adapter.getItems().remove(position);
		activity.adapter.notifyDataSetChanged();
		if (activity.adapter.getItems().size() == 0) {
			// Once the last picture is removed, the activity finishes with result 0.
			activity.finishWithResult(0);
		} else {
			activity.titleView.setText((activity.pager.getCurrentItem() + 1) + "/" + (activity.adapter.getItems() != null ? activity.adapter.getItems().size() : 0));
		}
	}
}

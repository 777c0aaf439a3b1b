/*
 * Handles the picture-source dialog. Item 0 opens the camera with a new photo path under request
 * code 101, and item 1 opens the album picker under request code 102.
 */
package com.valnorix.merchantclient.photo;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * PhotoChooseActivity中下方加图按钮的创建的AlertDialog列表项点击监听器
 */
final class PhotoChooseDialogListener implements DialogInterface.OnClickListener {
	final PhotoChooseActicity activity;
	
	PhotoChooseDialogListener(PhotoChooseActicity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// cancelled is cleared before any of the dismiss calls below.
		if (activity.dismissListener != null)
			activity.dismissListener.cancelled = false;
		if (activity.dialog != null)	activity.dialog.dismiss();
		Intent intent = null;
		switch (which) {
			case 0://拍照
				try {
					// picPath is kept on the activity and is the same path handed to the camera
					// intent.
					activity.picPath = PhotoChooseActicity.newPhotoPath();
					intent = activity.createCameraIntent(activity.picPath);
					activity.startActivityForResult(intent, 101);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:	//从相册选取
				try {
					intent = activity.createAlbumIntent();
					activity.startActivityForResult(intent, 102);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		dialog.dismiss();
	}
}

/*
 * Saves the captured bytes as a square picture at the activity's imagePath, adds it to the media
 * store, and sets the activity result. It then hides loading and finishes the activity.
 */
package com.valnorix.merchantclient.photo;

import android.app.Activity;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.views.LoadingController;

import java.io.FileNotFoundException;

/**
 * 保存拍照的照片
 */
final class SavePhotoTask implements Runnable {
	final CameraActivity activity;
	final byte[] data;
	
	SavePhotoTask(CameraActivity activity, byte[] data) {
		this.activity = activity;
		this.data = data;
	}
	
	@Override
	public final void run() {
		LoadingController loadingView = (LoadingController) activity.findViewById(R.id.loadingview);
		// If there is no target path, nothing is saved, no result is set, and the activity stays
		// open.
		if (!TextUtils.isEmpty(activity.imagePath)) {
			String path = CameraActivity.saveSquarePicture(activity, data, activity.imagePath);
			// saveSquarePicture returns the path it wrote; anything other than the requested path is
			// treated as a cancel.
			if (activity.imagePath.equals(path)) {
				try {
					// A failure to add the picture to the media store is only printed; the result
					// is still RESULT_OK because the file was already saved.
					MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, "", "");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				activity.setResult(Activity.RESULT_OK);
			} else {
				activity.setResult(Activity.RESULT_CANCELED);
			}
			// Loading is hidden through the UI thread before the activity finishes.
			activity.runOnUiThread(new SaveDoneTask(this, loadingView));
			activity.finish();
		}
	}
}

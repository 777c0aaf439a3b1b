/*
 * When a picture is captured, stops the camera preview and then saves the picture bytes
 * asynchronously through CameraActivity.
 */
package com.valnorix.merchantclient.photo;

import android.hardware.Camera;

/**
 * 照片回调
 */
final class PictureTakenCallback implements Camera.PictureCallback {
	final CameraActivity activity;
	
	PictureTakenCallback(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		activity.camera.stopPreview();
		CameraActivity.savePictureAsync(activity, data);
	}
}

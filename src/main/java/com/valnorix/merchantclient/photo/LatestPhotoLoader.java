/*
 * Finds the most recently added image in external media and decodes a small copy sized to the
 * indicator. It sends that bitmap to the camera activity's handler as message 2.
 */
package com.valnorix.merchantclient.photo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valnorix.merchantclient.util.PhotoUtils;

/**
 * 异步获取最后一张拍照图片，并显示到相册预览按钮上
 */
final class LatestPhotoLoader implements Runnable {
	final CameraActivity activity;
	
	LatestPhotoLoader(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		String path = null;
		Cursor cursor = null;
		// Sorting by date_added descending puts the newest image first, so only the first row is
		// read.
		cursor = MediaStore.Images.Media.query(activity.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.DATA}, null, "date_added DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			// The cursor is closed before the slower bitmap decode, so it is not held open while
			// decoding.
			cursor.close();
			// If there are no images or the path is empty, no message is sent.
			if (!TextUtils.isEmpty(path)) {
				Bitmap bitmap = PhotoUtils.decodeSampledBitmap(path, activity.indicatorSize);
				Message msg = activity.handler.obtainMessage(2, bitmap);
				activity.handler.sendMessage(msg);
			}
		}
	}
}

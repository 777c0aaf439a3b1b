/*
 * Shows the downloaded stamp thumbnail on the filter activity's image view, running on the UI
 * thread after StampBitmapCallback succeeds. It reaches the activity and the saved crop rectangle
 * through StampBitmapCallback's owner and that owner's listener.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valnorix.merchantclient.R;

/**
 * 使用下载的最新的缩略贴图
 */
final class ApplyStampRunnable implements Runnable {
	final StampBitmapCallback owner;
	final Bitmap bitmap;
	
	ApplyStampRunnable(StampBitmapCallback owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}
	
	@Override
	public final void run() {
		// Null and recycled bitmaps are skipped, so nothing is drawn from a bitmap whose memory
		// has been freed.
		if (bitmap != null && !bitmap.isRecycled()) {
			owner.owner.listener.activity.imageView.setStampBitmap(bitmap, false);
			Bitmap editBitmap = BitmapFactory.decodeResource(owner.owner.listener.activity.getResources(), R.drawable.imagefilter_stamp_btn_edit);
			Bitmap deleteBitmap = BitmapFactory.decodeResource(owner.owner.listener.activity.getResources(), R.drawable.imagefilter_stamp_btn_delete);
			owner.owner.listener.activity.imageView.setStampEditBitmap(editBitmap, deleteBitmap);
			// The rectangle's left, top, width and height set the translation. Its offsetY is used
			// as the scale value and offsetX as the rotation degree.
			if (owner.owner.listener.sourceModel != null) {
				owner.owner.listener.activity.imageView.setTranslate(owner.owner.listener.sourceModel.left, owner.owner.listener.sourceModel.top, owner.owner.listener.sourceModel.width, owner.owner.listener.sourceModel.height);
				owner.owner.listener.activity.imageView.setScaleValue(owner.owner.listener.sourceModel.offsetY);
				owner.owner.listener.activity.imageView.setRotateDegree(owner.owner.listener.sourceModel.offsetX);
			}
		}
	}
}

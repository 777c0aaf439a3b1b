/*
 * Puts a stamp bitmap from the fallback download onto the filter activity's image view, running on
 * the UI thread. It reaches that activity through a chain of owners: FallbackBitmapCallback, then
 * StampBitmapCallback, then its StampLoadRunnable, whose listener holds the activity and the saved
 * crop rectangle.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valnorix.merchantclient.R;

final class ApplyFallbackStampRunnable implements Runnable {
	final FallbackBitmapCallback owner;
	final Bitmap bitmap;
	
	ApplyFallbackStampRunnable(FallbackBitmapCallback owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}
	
	@Override
	public final void run() {
		// A null or recycled bitmap cannot be drawn, so in either case the view is left unchanged.
		if (bitmap != null && !bitmap.isRecycled()) {
			owner.owner.owner.listener.activity.imageView.setStampBitmap(bitmap, false);
			// The edit and delete button images are decoded from resources on every run and given
			// to the view as a pair.
			Bitmap editBitmap = BitmapFactory.decodeResource(owner.owner.owner.listener.activity.getResources(), R.drawable.imagefilter_stamp_btn_edit);
			Bitmap deleteBitmap = BitmapFactory.decodeResource(owner.owner.owner.listener.activity.getResources(), R.drawable.imagefilter_stamp_btn_delete);
			owner.owner.owner.listener.activity.imageView.setStampEditBitmap(editBitmap, deleteBitmap);
			// With no saved crop rectangle, the stamp keeps the view's default placement. With
			// one, offsetY is passed as the scale and offsetX as the rotation in degrees.
			if (owner.owner.owner.listener.sourceModel != null) {
				owner.owner.owner.listener.activity.imageView.setTranslate(owner.owner.owner.listener.sourceModel.left, owner.owner.owner.listener.sourceModel.top, owner.owner.owner.listener.sourceModel.width, owner.owner.owner.listener.sourceModel.height);
				owner.owner.owner.listener.activity.imageView.setScaleValue(owner.owner.owner.listener.sourceModel.offsetY);
				owner.owner.owner.listener.activity.imageView.setRotateDegree(owner.owner.owner.listener.sourceModel.offsetX);
			}
		}
	}
}

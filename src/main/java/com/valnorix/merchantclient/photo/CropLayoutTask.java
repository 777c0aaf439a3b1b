/*
 * Sets the crop view's top and bottom margins so the crop area sits between the top space and the
 * bottom shade. It reads measured heights, so it must run after a layout pass.
 */
package com.valnorix.merchantclient.photo;

import android.view.View;
import android.widget.LinearLayout;

import com.valnorix.merchantclient.R;

/**
 * 调整所拍照片裁剪界面的几本布局
 */
final class CropLayoutTask implements Runnable {
	final PhotoCropActivity activity;

	CropLayoutTask(PhotoCropActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.cropView.getLayoutParams();
		View parentView = activity.findViewById(R.id.cropview);
		// Portrait and square images (height at least width) only clear the bars. A landscape
		// image is also centred: a 600-high parent with a 400-high crop view adds (600-400)/2 =
		// 100 to each margin.
		if (activity.decodeOptions.outHeight >= activity.decodeOptions.outWidth) {
			params.topMargin = activity.topSpace.getMeasuredHeight();
			params.bottomMargin = activity.bottomShade.getMeasuredHeight();
		} else {
			int top = (parentView.getMeasuredHeight() - activity.cropView.getMeasuredHeight()) / 2;
			params.topMargin = activity.topSpace.getMeasuredHeight() + top;
			params.bottomMargin = activity.bottomShade.getMeasuredHeight() + top;
		}
		activity.cropView.setLayoutParams(params);
	}
}

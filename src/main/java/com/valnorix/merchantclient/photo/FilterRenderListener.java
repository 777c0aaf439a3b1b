/*
 * Once the renderer has set the image, clears the loading flag and posts HideLoadingRunnable to
 * hide the temporary image.
 */
package com.valnorix.merchantclient.photo;

import com.mlsimage.MLSRenderer;

/**
 * 图片渲染完成后关闭loading
 */
final class FilterRenderListener implements MLSRenderer.OnSetImageBitmapListener {
	final ImageFilterActivity activity;
	
	FilterRenderListener(ImageFilterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void afterSetImageBitmap() {
		activity.setLoading(false);
		activity.runOnUiThread(new HideLoadingRunnable(this));
	}
}

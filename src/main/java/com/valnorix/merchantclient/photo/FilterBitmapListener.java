/*
 * Holds the filter, stamp and crop models for one image given to the renderer. When the renderer
 * reports the bitmap is set, it clears loading and posts StampLoadRunnable, whose callbacks read
 * activity, stampModel and sourceModel from here.
 */
package com.valnorix.merchantclient.photo;

import com.valnorix.merchantclient.model.CropRect;
import com.valnorix.merchantclient.model.EffectDescriptor;
import com.valnorix.merchantclient.model.EffectOption;
import com.mlsimage.MLSRenderer;

/**
 * 图片设置完成后关闭loading并加载贴图
 */
final class FilterBitmapListener implements MLSRenderer.OnSetImageBitmapListener {
	final ImageFilterActivity activity;
	final EffectOption filterModel;
	final EffectDescriptor stampModel;
	final CropRect sourceModel;
	
	FilterBitmapListener(ImageFilterActivity activity, EffectOption filterModel, EffectDescriptor stampModel, CropRect sourceModel) {
		this.activity = activity;
		this.filterModel = filterModel;
		this.stampModel = stampModel;
		this.sourceModel = sourceModel;
	}
	
	@Override
	public final void afterSetImageBitmap() {
		activity.setLoading(false);
		activity.runOnUiThread(new StampLoadRunnable(this));
	}
}

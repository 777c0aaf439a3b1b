package com.valnorix.merchantclient.photo;

import android.content.Context;
import android.view.View;

import com.mlsimage.filter.MLSFilter;
import com.valnorix.merchantclient.util.ImageUtils;

/**
 * Runs on the UI thread once the image of an earlier edit is shown: hides the temporary image,
 * selects and re-applies the earlier filter, and reloads the earlier stamp (StampBitmapCallback
 * then puts it back in its saved place).
 */
final class StampLoadRunnable implements Runnable {
	final FilterBitmapListener listener;

	StampLoadRunnable(FilterBitmapListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		ImageFilterActivity activity = listener.activity;
		activity.tempImage.setVisibility(View.GONE);
		// EffectOption.equals compares the class key, so the deserialized copy finds its entry.
		int index = listener.filterModel != null ? activity.filters.indexOf(listener.filterModel) : -1;
		if (index != -1) {
			activity.selectedIndex = index;
			activity.refreshSelection();
			try {
				// As in onItemClick: the first (no effect) slot has a no-argument constructor.
				Class<?> filterClass = Class.forName(listener.filterModel.key);
				MLSFilter filter = (MLSFilter) (index == 0 ? filterClass.newInstance()
						: filterClass.getConstructor(Context.class).newInstance(activity));
				activity.imageView.setNewFilter(filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (listener.stampModel != null) {
			ImageUtils.loadImageAsync(listener.stampModel.path, new StampBitmapCallback(this), activity);
		}
	}
}

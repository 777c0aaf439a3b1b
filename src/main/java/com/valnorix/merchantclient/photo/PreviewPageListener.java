/*
 * Keeps the preview activity in step with the pager. On each page change, the check box shows the
 * selected item's checked state, and in mode 1 the title shows the page number and total.
 */
package com.valnorix.merchantclient.photo;

import android.support.v4.view.ViewPager;

/**
 * PreviewActivity中图片预览的页码滑动监听器
 */
final class PreviewPageListener implements ViewPager.OnPageChangeListener {
	final PreviewActivity activity;
	
	PreviewPageListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {}

	@Override
	public final void onPageScrolled(int pos, float offset, int offsetPixel) {}

	@Override
	public final void onPageSelected(int position) {
		// The bounds check means a page index past the end of the list leaves the check box
		// unchanged.
		if (activity.adapter.getItems() != null && position < activity.adapter.getItems().size()) {
			PreviewAdapter.PreviewItem item = activity.adapter.getItems().get(position);
			if (item != null)	activity.checkBox.setChecked(item.checked);
		}
		if (activity.mode == 1) {
			// Positions start at zero, so page 0 of 5 items reads "1/5".
			activity.titleView.setText((position + 1) + "/" + (activity.adapter.getItems() != null ? activity.adapter.getItems().size() : 0));
		}
	}
}

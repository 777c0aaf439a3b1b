/*
 * Scrolls the selector so the selected item sits one item width in from the left edge.
 */
package com.valnorix.merchantclient.photo;

import com.valnorix.merchantclient.util.DataCache;

final class ScrollToLastItem implements Runnable {
    final ImageFilterActivity activity;

    ScrollToLastItem(ImageFilterActivity activity) {
        this.activity=activity;
    }

    @Override public final void run() {
        if (activity.selectorScroll != null && activity.selectorGrid != null) {
            // The selected child comes after DataCache.items.size() leading children, so 4 cached
            // items and selectedIndex 2 give child 6; the bounds check skips the scroll until that
            // child exists.
            if (activity.selectorGrid.getChildCount() > DataCache.items.size() + activity.selectedIndex) {
                activity.selectorScroll.scrollTo(
                        activity.selectorGrid.getChildAt(DataCache.items.size() + activity.selectedIndex).getLeft() - ImageFilterActivity.itemWidthDp, 0);
            }
        }
    }
}

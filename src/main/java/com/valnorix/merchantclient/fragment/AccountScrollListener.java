/*
 * Starts the next account page when scrolling stops with the last row visible, unless pageState
 * already marks a load-more in progress.
 */
package com.valnorix.merchantclient.fragment;

import android.widget.AbsListView;

final class AccountScrollListener implements AbsListView.OnScrollListener {
    final AccountFragment fragment;

    AccountScrollListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {

            default:
                return;
            // Only SCROLL_STATE_IDLE falls through to the check below. Touch and fling states
            // return at once, so each stop asks for at most one page.
            case SCROLL_STATE_IDLE:
        }
        // Load the next page once the list is scrolled to the last item
        if (view.getLastVisiblePosition() == -1 + view.getCount())
            if (!this.fragment.pageState.loadingMore)
                this.fragment.loadPage();
        view.getFirstVisiblePosition();
    }
}

package com.valnorix.merchantclient.fragment;

import android.widget.AbsListView;

/**
 * Requests older chats when scrolling stops on the last row. noMore blocks further requests once
 * the server reports the end.
 */
final class RecentChatScrollListener implements AbsListView.OnScrollListener {
    final RecentChatFragment fragment;

    RecentChatScrollListener(RecentChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only state 0 (SCROLL_STATE_IDLE) goes on; touch scrolls and flings return.
        switch (scrollState) {

            default:
                return;
            case SCROLL_STATE_IDLE:
        }
        // Load more chats once the list is scrolled to the last item and more are available
        if (view.getLastVisiblePosition() == -1 + view.getCount())
            if ((!this.fragment.openRecentlyRequest.loadingMore) && (!this.fragment.openRecentlyRequest.noMore)) {
                // showLoadMore(true) goes before the request. RecentChatListCallback hides it
                // on the end-of-list paths.
                RecentChatFragment.showLoadMore(this.fragment, true);
                this.fragment.loadRecentChats();
            }
        view.getFirstVisiblePosition();
    }
}

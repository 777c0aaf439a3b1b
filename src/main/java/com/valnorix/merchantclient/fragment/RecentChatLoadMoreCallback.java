/*
 * Retry action for a failed recent chat page. It calls loadRecentChats again, and the offset is
 * unchanged because only a failed refresh resets it.
 */
package com.valnorix.merchantclient.fragment;

import com.valnorix.merchantclient.views.LoadingController;

final class RecentChatLoadMoreCallback implements LoadingController.RetryListener {
    final RecentChatFragment fragment;

    RecentChatLoadMoreCallback(RecentChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRetry() {
        this.fragment.loadRecentChats();
    }
}

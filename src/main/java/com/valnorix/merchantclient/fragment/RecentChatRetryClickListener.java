package com.valnorix.merchantclient.fragment;

import android.view.View;

/**
 * Manual reconnect when the tip is tapped. It hides the tip and connects without changing
 * reconnectAttempts.
 */
final class RecentChatRetryClickListener implements View.OnClickListener {
    final RecentChatListener owner;

    RecentChatRetryClickListener(RecentChatListener paramRecentChatListener) {
        this.owner = paramRecentChatListener;
    }

    @Override
    public final void onClick(View paramView) {
        this.owner.fragment.networkTips.setVisibility(View.GONE);
        this.owner.fragment.imConnection.connectDefault();
    }
}

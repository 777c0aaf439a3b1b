package com.valnorix.merchantclient.fragment;

import android.view.View;

/**
 * Manual reconnect when the tip is tapped. It hides the tip and connects without changing
 * reconnectAttempts.
 */
final class RecentChatRetryClickListener implements View.OnClickListener {
    final RecentChatListener owner;

    RecentChatRetryClickListener(RecentChatListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.fragment.networkTips.setVisibility(View.GONE);
        this.owner.fragment.imConnection.connectDefault();
    }
}

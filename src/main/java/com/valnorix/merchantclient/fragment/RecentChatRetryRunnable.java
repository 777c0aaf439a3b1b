package com.valnorix.merchantclient.fragment;

/**
 * Scheduled automatic reconnect. Each run adds one to loadOffset, which the listener compares
 * against 3.
 */
final class RecentChatRetryRunnable implements Runnable {
    final RecentChatListener owner;

    RecentChatRetryRunnable(RecentChatListener paramRecentChatListener) {
        this.owner = paramRecentChatListener;
    }

    @Override
    public final void run() {
        this.owner.fragment.loadOffset = (1 + this.owner.fragment.loadOffset);
        this.owner.fragment.imConnection.connectDefault();
    }
}

package com.valnorix.merchantclient.fragment;

/**
 * Scheduled automatic reconnect. Each run adds one to reconnectAttempts, which the listener compares
 * against 3.
 */
final class RecentChatRetryRunnable implements Runnable {
    final RecentChatListener owner;

    RecentChatRetryRunnable(RecentChatListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.fragment.reconnectAttempts = (1 + this.owner.fragment.reconnectAttempts);
        this.owner.fragment.imConnection.connectDefault();
    }
}

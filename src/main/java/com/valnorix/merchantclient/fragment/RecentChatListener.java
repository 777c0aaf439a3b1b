/*
 * Receives IM events for RecentChatFragment. A talk list update is passed to the adapter unless a
 * load-more is running. Synced messages update the last message of peers already listed, or
 * trigger a reload. Reconnect state changes drive the network tip and a limited automatic retry.
 */
package com.valnorix.merchantclient.fragment;

import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.im.ImEmptyListener;
import com.valnorix.merchantclient.im.ImMessage;
import com.valnorix.merchantclient.im.ImMessageResponse;

import java.util.List;
import java.util.Random;

final class RecentChatListener extends ImEmptyListener {
    /**
     * The pending automatic retry is kept so the next state change can cancel it before posting
     * another.
     */
    private Runnable retryTask;
    final RecentChatFragment fragment;

    RecentChatListener(RecentChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTalkListUpdated(List<ImMessageResponse.ImMessageData.Contact> contacts) {
        List users = RecentChatFragment.convertChatList(this.fragment, contacts);
        // This is skipped while a load-more is in progress, leaving the page request to fill the
        // list.
        if (!this.fragment.openRecentlyRequest.loadingMore)
            this.fragment.adapter.setItems(users);
    }

    @Override
    public final void onSyncMessagesReceived(List<ImMessage> messages) {
        boolean needReload = false;
        for (ImMessage imMessage : messages) {
            // Every live instance is checked. A message whose peer is missing from any instance
            // that has an adapter sets needReload, even when another instance already lists it.
            for (RecentChatFragment instance : RecentChatFragment.instances) {
                if (instance.adapter != null) {
                    if (instance.adapter.containsPeer(imMessage.peerId)) {
                        RecentChatFragment.updateLastMessage(imMessage.peerId, imMessage.content, imMessage.timestamp);
                        continue;
                    }
                    needReload = true;
                }
            }
        }
        // The reload runs once, after all messages are scanned, and only for this listener's
        // fragment.
        if (needReload)
            this.fragment.reload();
    }

    @Override
    public final void onReconnectStateChanged(int state) {
        if (this.fragment.networkTips != null) {
            this.fragment.networkTips.removeCallbacks(this.retryTask);
            // States 1 and 2 return without a click retry, and state 2 also hides the tip and
            // refreshes. States 3 and 4 show the tip with a click retry. Any other state returns
            // without changing the tip.
            switch (state) {
                case 1:
                case 2:
                    if (state == 2) {
                        this.fragment.networkTips.setVisibility(View.GONE);
                        RecentChatFragment.refreshAfterReconnect(this.fragment);
                    }
                    return;
                case 3:
                    this.fragment.networkTips.setText(R.string.im_connect_failed);
                    break;
                case 4:
                    break;
                default:
                    return;
            }
            this.fragment.networkTips.setOnClickListener(new RecentChatRetryClickListener(this));
            if (state == 4)
                this.fragment.networkTips.setText(R.string.im_connect_close);
            this.fragment.networkTips.setVisibility(View.VISIBLE);
            // Retry automatically after 3 to 7 seconds, at most three times
            if (this.fragment.reconnectAttempts < 3) {
                // nextInt(5) gives 0 to 4, so the delay is 3000 to 7000 ms; a draw of 2 gives
                // 5000.
                long delay = 1000 * (3 + new Random().nextInt(5));
                this.fragment.networkTips.postDelayed(this.retryTask = new RecentChatRetryRunnable(this), delay);
            }
        }
    }
}

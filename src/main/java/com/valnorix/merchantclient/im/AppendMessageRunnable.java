/*
 * Runs from a queue to add one chat message to the activity's adapter, scroll the list toward its
 * end and refresh the recent-chat entry for the message's peer.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.fragment.RecentChatFragment;

/**
 * 增加消息的Runnable
 */
final class AppendMessageRunnable implements Runnable {
    final ImActivity activity;
    final ImMessage message;

    AppendMessageRunnable(ImActivity imActivity, ImMessage imMessage) {
        activity = imActivity;
        message = imMessage;
    }

    @Override
    public final void run() {
        activity.chatAdapter.add(this.message);
        activity.chatList.setSelection(activity.chatAdapter.getCount());
        if (this.message != null) {
            String content = this.message.content;
            // For a picture message, the recent-chat list shows the placeholder text instead of
            // the message text.
            if (this.message.picture != null) {
                content = "[图片]";
            }
            RecentChatFragment.updateLastMessage(this.message.peerId, content,
                    this.message.timestamp);
        }
    }
}

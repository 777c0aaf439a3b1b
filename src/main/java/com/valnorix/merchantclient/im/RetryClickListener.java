package com.valnorix.merchantclient.im;

import android.view.View;

/**
 * 聊天界面点击重发按钮的逻辑，重新发送
 */
final class RetryClickListener implements View.OnClickListener {
    final ChatViewHolder holder;
    final ImMessage message;

    RetryClickListener(ChatViewHolder chatViewHolder, ImMessage imMessage) {
        holder = chatViewHolder;
        message = imMessage;
    }

    @Override
    public final void onClick(View v) {
        // Same path as the other resend listeners: the existing message goes back through
        // sendMessage.
        ImWebSocketClient.getInstance().sendMessage(message);
    }
}

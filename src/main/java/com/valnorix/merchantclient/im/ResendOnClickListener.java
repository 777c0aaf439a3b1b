package com.valnorix.merchantclient.im;

import android.view.View;

/**
 * 点击重发按钮之后的处理逻辑
 */
final class ResendOnClickListener implements View.OnClickListener {
    final ChatViewHolder holder;
    final ImMessage message;

    ResendOnClickListener(ChatViewHolder chatViewHolder, ImMessage imMessage) {
        holder = chatViewHolder;
        message = imMessage;
    }

    @Override
    public final void onClick(View v) {
        // Passes the existing message back to sendMessage, the same as the other resend listeners.
        ImWebSocketClient.getInstance().sendMessage(message);
    }
}

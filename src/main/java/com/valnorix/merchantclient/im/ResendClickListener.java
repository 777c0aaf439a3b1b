package com.valnorix.merchantclient.im;

import android.view.View;

/**
 * 点击重发时的逻辑，重新发送消息
 */
final class ResendClickListener implements View.OnClickListener {
    final ChatViewHolder holder;
    final ImMessage message;

    ResendClickListener(ChatViewHolder chatViewHolder, ImMessage imMessage) {
        holder = chatViewHolder;
        message = imMessage;
    }

    @Override
    public final void onClick(View v) {
        // Resends by handing the same message object back to sendMessage; no new message is
        // created.
        ImWebSocketClient.getInstance().sendMessage(message);
    }
}

/*
 * Runs when the websocket closes. It clears the client's socket, sends message 102 with arg1 0 to
 * the manager's handler, and then schedules message 101 with arg1 4 after 300 ms.
 */
package com.valnorix.merchantclient.im;

import android.os.Message;

import com.koushikdutta.async.callback.CompletedCallback;
import com.valnorix.merchantclient.util.Logger;

/**
 * 连接中断时的回调
 */
final class SocketCloseCallback implements CompletedCallback {
    final ImWebSocketConnectCallback connectCallback;

    SocketCloseCallback(ImWebSocketConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public final void onCompleted(Exception e) {
        ImWebSocketClient.clearSocket();
        Logger.debug("WebSocketClient", "setClosedCallback:" + e);
        Message msg = Message.obtain(connectCallback.manager.handler, 102);
        msg.arg1 = 0;
        connectCallback.manager.handler.sendMessage(msg);
        // 延迟重新连接
        msg = Message.obtain(connectCallback.manager.handler, 101);
        msg.arg1 = 4;
        // Pending 101 messages are removed first, so repeated closes within the delay leave only
        // one 101 queued.
        connectCallback.manager.handler.removeMessages(101);
        connectCallback.manager.handler.sendMessageDelayed(msg, 300L);
    }
}

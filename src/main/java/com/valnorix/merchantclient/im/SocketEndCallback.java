/*
 * Completion callback for the end of the websocket stream. It only writes the exception, or null,
 * to the debug log.
 */
package com.valnorix.merchantclient.im;

import com.koushikdutta.async.callback.CompletedCallback;
import com.valnorix.merchantclient.util.Logger;

/**
 * 连接结束时的回调
 */
final class SocketEndCallback implements CompletedCallback {
    final ImWebSocketConnectCallback connectCallback;

    SocketEndCallback(ImWebSocketConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public final void onCompleted(Exception e) {
        Logger.debug("WebSocketClient", "setEndCallback:" + e);
    }
}

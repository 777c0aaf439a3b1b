/*
 * Completes the handshake started by PushClient.connect. It always clears the connecting guard. On
 * success it stores the socket in PushClient.socket and attaches the text, data, closed and end
 * callbacks, each holding this object to reach the client's handler. On failure it only prints the
 * stack trace, and PushConnectCallback posts the failed status.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.util.Logger;

final class PushWebSocketCallback implements com.koushikdutta.async.http.AsyncHttpClient.WebSocketConnectCallback {
    final PushClient pushClient;

    PushWebSocketCallback(PushClient pushClient) {
        this.pushClient = pushClient;
    }

    @Override
    public final void onCompleted(Exception ex, com.koushikdutta.async.http.WebSocket webSocket) {
        PushClient.connecting = false;
        Logger.debug("PushClient", "onCompleted" + ex);
        if (ex != null) {
            ex.printStackTrace();
            return;
        } else {
            PushClient.socket = webSocket;
            webSocket.setStringCallback(new PushStringCallback(this));

            webSocket.setDataCallback(new PushDataCallback(this));
            webSocket.setClosedCallback(new PushClosedCallback(this));
            webSocket.setEndCallback(new PushEndCallback(this));
        }
    }
}

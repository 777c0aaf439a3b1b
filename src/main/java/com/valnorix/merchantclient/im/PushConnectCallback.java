/*
 * Completion callback on the future returned by the WebSocket request: on any exception it posts
 * PUSH_STATUS with arg1 3, the connection-failed status, and on success it does nothing, since
 * PushWebSocketCallback sets up the socket.
 */
package com.valnorix.merchantclient.im;

import android.os.Message;

import com.valnorix.merchantclient.util.Logger;

final class PushConnectCallback implements com.koushikdutta.async.future.FutureCallback {
    final PushClient pushClient;

    PushConnectCallback(PushClient pushClient) {
        this.pushClient = pushClient;
    }

    @Override
    public final void onCompleted(Exception e, Object result) {
        Logger.debug("PushClient", "onCompleted_Exception:" + e);
        if (e != null) {
            Message msg = Message.obtain(pushClient.handler, PushClient.PUSH_STATUS);
            msg.arg1 = 3; // 连接失败
            pushClient.handler.sendMessage(msg);
        }
    }
}

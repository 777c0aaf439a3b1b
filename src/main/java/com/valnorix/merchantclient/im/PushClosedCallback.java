/*
 * Runs when the push socket closes. It clears PushClient.connecting so connect may try again, then
 * posts PUSH_CONNECT_STATUS with arg1 0 and PUSH_STATUS with arg1 4, the disconnected status.
 * PushHandler acts only on PUSH_STATUS and PUSH_PAYLOAD, so only the second reaches listeners.
 */
package com.valnorix.merchantclient.im;

import android.os.Message;

import com.valnorix.merchantclient.util.Logger;

final class PushClosedCallback implements com.koushikdutta.async.callback.CompletedCallback {
    final PushWebSocketCallback connectCallback;

    PushClosedCallback(PushWebSocketCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public final void onCompleted(Exception ex) {
        PushClient.connecting = false;
        Logger.debug("PushClient", "setClosedCallback:" + ex);
        Message msg = Message.obtain(connectCallback.pushClient.handler, PushClient.PUSH_CONNECT_STATUS);
        msg.arg1 = 0;
        connectCallback.pushClient.handler.sendMessage(msg);
        Message statusMsg = Message.obtain(connectCallback.pushClient.handler, PushClient.PUSH_STATUS);
        statusMsg.arg1 = 4; // 连接断开
        connectCallback.pushClient.handler.sendMessage(statusMsg);
    }
}

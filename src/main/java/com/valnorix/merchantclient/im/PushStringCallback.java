/*
 * Receives each text frame from the push socket and moves it to the PushHandler's thread by
 * posting it as the obj of a PUSH_PAYLOAD message, so parsing and listener calls happen there.
 */
package com.valnorix.merchantclient.im;

import android.os.Message;

import com.valnorix.merchantclient.util.Logger;

final class PushStringCallback implements com.koushikdutta.async.http.WebSocket.StringCallback {
    final PushWebSocketCallback connectCallback;

    PushStringCallback(PushWebSocketCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public final void onStringAvailable(String s) {
        Logger.debug("PushClient", "setStringCallback:" + s);
        System.out.println("I got a string: " + s);
        Message msg = Message.obtain(connectCallback.pushClient.handler, PushClient.PUSH_PAYLOAD);
        msg.obj = s;
        connectCallback.pushClient.handler.sendMessage(msg);
    }
}

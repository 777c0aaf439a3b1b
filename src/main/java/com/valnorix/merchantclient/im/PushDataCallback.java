/*
 * Data callback attached to each new push socket; it only logs the bytes, while text frames go
 * through PushStringCallback to the PushHandler.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.util.Logger;

final class PushDataCallback implements com.koushikdutta.async.callback.DataCallback {
    final PushWebSocketCallback connectCallback;

    PushDataCallback(PushWebSocketCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public final void onDataAvailable(com.koushikdutta.async.DataEmitter emitter,
                                      com.koushikdutta.async.ByteBufferList byteBufferList) {
        Logger.debug("PushClient", "onDataAvailable:" + byteBufferList.toString());
    }
}

/*
 * End callback attached to each new push socket; it only logs the exception, if any, and leaves
 * status reporting to PushClosedCallback.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.util.Logger;

final class PushEndCallback implements com.koushikdutta.async.callback.CompletedCallback {
    final PushWebSocketCallback connectCallback;

    PushEndCallback(PushWebSocketCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public final void onCompleted(Exception ex) {
        Logger.debug("PushClient", "setEndCallback:" + ex);
    }
}

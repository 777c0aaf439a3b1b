/*
 * Fans each push event out to every listener in PushClient.listeners in registration order.
 * PushClient holds one instance as its listener, so PushHandler calls it once per event and each
 * registered listener is called in turn on the handler's thread.
 */
package com.valnorix.merchantclient.im;

/**
 * 遍历listeners数组
 */
final class PushListenerDispatcher implements com.valnorix.merchantclient.im.PushClient.PushListener {
    @Override
    public final void onMessage(PushMessage.PushPayload data) {
        for (com.valnorix.merchantclient.im.PushClient.PushListener l : com.valnorix.merchantclient.im.PushClient.listeners) {
            l.onMessage(data);
        }
    }

    @Override
    public final void onConnectionChanged(boolean connected) {
        for (com.valnorix.merchantclient.im.PushClient.PushListener l : com.valnorix.merchantclient.im.PushClient.listeners) {
            l.onConnectionChanged(connected);
        }
    }

    @Override
    public final void onStatus(int status) {
        for (com.valnorix.merchantclient.im.PushClient.PushListener l : PushClient.listeners) {
            l.onStatus(status);
        }
    }
}

/*
 * Handles the final result of the websocket request future. On failure it clears the connecting
 * flag so that connect can run again, and it posts reconnect state 3 to the handler.
 */
package com.valnorix.merchantclient.im;

import android.os.Message;

import com.koushikdutta.async.future.FutureCallback;
import com.valnorix.merchantclient.util.Logger;

final class ImConnectFutureCallback implements FutureCallback {
    final ImWebSocketClient manager;

    ImConnectFutureCallback(ImWebSocketClient manager) {
        this.manager =  manager;
    }

    @Override
    public final void onCompleted(Exception e, Object o) {
        Logger.log("WebSocketClient", "onCompleted_Exception:" + e);
        if(e!=null) {


            ImWebSocketClient.connecting = false;
            //失败后通知重连
            Message m = Message.obtain(manager.handler, 101);
            m.arg1 = 3;
            // Pending state messages are dropped first, so only this state 3 stays queued even if
            // ImWebSocketConnectCallback posted one earlier.
            manager.handler.removeMessages(101);
            manager.handler.sendMessageDelayed(m,300);

        }
    }
}

/*
 * Receives the outcome of opening the websocket. On failure it posts connection status 0 at once
 * and reconnect state 3 after 300 ms, replacing any pending state message. On success it publishes
 * the socket as ImWebSocketClient.webSocket and attaches the text, binary, closed and end
 * callbacks, each given this object so it can reach manager. connecting stays set on success and
 * is cleared when the server's connectPush or connectFailPush arrives.
 */
package com.valnorix.merchantclient.im;

import android.os.Message;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.valnorix.merchantclient.util.Logger;

final class ImWebSocketConnectCallback  implements AsyncHttpClient.WebSocketConnectCallback {
    final ImWebSocketClient manager;

    ImWebSocketConnectCallback(ImWebSocketClient manager) {

        this.manager = manager;
    }

    @Override
    public final void onCompleted(Exception exception, WebSocket webSocket) {
    	Logger.log("WebSocketClient","onCompleted" + exception);
        if(exception != null) {
            exception.printStackTrace();
            Message con = Message.obtain(manager.handler, 102);
            con.arg1 = 0;
            manager.handler.sendMessage(con);
            Message m = Message.obtain(manager.handler, 101);
            m.arg1 = 3;
            manager.handler.removeMessages(101);
            manager.handler.sendMessageDelayed(m, 300);
            
        }else{
            ImWebSocketClient.webSocket = webSocket;
            webSocket.setStringCallback(new ImStringCallback(this));
            webSocket.setDataCallback(new ImDataCallback(this));
            webSocket.setClosedCallback(new SocketCloseCallback(this));
            webSocket.setEndCallback(new SocketEndCallback(this));
        }
    }
}

/*
 * Hands each text frame from the socket to ImWebSocketClient.handler as message 100 with the
 * string in obj, so parsing and listener calls run on the handler's thread rather than the
 * socket's.
 */
package com.valnorix.merchantclient.im;

import android.os.Message;

import com.koushikdutta.async.http.WebSocket;
import com.valnorix.merchantclient.util.Logger;

final class ImStringCallback implements WebSocket.StringCallback{
    final ImWebSocketConnectCallback connectCallback;
    
    ImStringCallback(ImWebSocketConnectCallback connectCallback){
        this.connectCallback = connectCallback;
    }
    @Override
    public final void onStringAvailable(String data) {
    	Logger.log("WebSocketClient","setStringCallback:" + data);
        System.out.println("I got a string: " + data);
        Message m = Message.obtain(this.connectCallback.manager.handler, 100);
        m.obj = data;
        connectCallback.manager.handler.sendMessage(m);
    }
}

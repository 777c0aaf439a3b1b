/*
 * Receives binary frames from the socket and only logs them. Text frames go through
 * ImStringCallback to the handler, but binary data reaches no listener.
 */
package com.valnorix.merchantclient.im;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.valnorix.merchantclient.util.Logger;

final class ImDataCallback implements DataCallback {
    final ImWebSocketConnectCallback connectCallback;
    
    ImDataCallback(ImWebSocketConnectCallback connectCallback){
        this.connectCallback = connectCallback;
    }
    @Override
    public final void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {
    	Logger.log("WebSocketClient","onDataAvailable:" + byteBufferList.toString());
    }
}

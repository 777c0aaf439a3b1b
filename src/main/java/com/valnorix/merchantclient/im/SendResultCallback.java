/*
 * Handles the HTTP reply to one sent message. The reply is parsed as a ChatResponse, and its
 * status goes to the shared dispatcher as the connection status. Each returned message either
 * updates the pending message, when its localId equals requestId, or is passed on as received. A
 * failed request, a non-zero code or a reply without data reports the message as status 3.
 */
package com.valnorix.merchantclient.im;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.Logger;

/**
 * HTTP发送消息的结果回调，根据结果更新消息状态
 */
final class SendResultCallback extends HttpUtil.ResultListener {
    final ImWebSocketClient client;
    final ImMessage message;
    final String requestId;

    SendResultCallback(ImWebSocketClient client, ImMessage message, String requestId) {
        this.client = client;
        this.message = message;
        this.requestId = requestId;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        Logger.debug("WebSocketClientonException", exception.getMessage());

        if (ImWebSocketClient.dispatcher != null) {
            // On this path status 3 is reported without setting message.status.
            ImWebSocketClient.dispatcher.onMessageStatusChanged(3, message);
        }
    }

    @Override
    public final void onSuccess(String result) {
        Logger.debug("WebSocketClientonComplete", result);

        if (ImWebSocketClient.dispatcher != null) {
            ChatResponse respDat = ImWebSocketClient.gson.fromJsonWithNoException(result, ChatResponse.class);
            // An unparsable reply returns early with no status change, so the message keeps its
            // current status.
            if (respDat == null) {
                return;
            }
            ImWebSocketClient.dispatcher.onConnectionStatusChanged(respDat.status, respDat.statusDes,
                    ImWebSocketClient.currentUserId);
            if (respDat.data != null && respDat.code == 0) {
                // A returned message whose localId matches requestId updates the pending message in
                // place and marks it 2; every other one is delivered as received.
                for (ImMessage msg : ImWebSocketClient.toImMessages(respDat.data)) {
                    // requestId must not be null here.
                    if (requestId.equals(msg.localId)) {
                        // The server's values are written onto the caller's message object itself,
                        // so every holder of that reference sees them.
                        message.timestamp = msg.timestamp;
                        message.senderId = msg.senderId;
                        message.peerId = msg.peerId;
                        message.content = msg.content;
                        message.picture = msg.picture;
                        message.status = 2;
                        ImWebSocketClient.dispatcher.onMessageStatusChanged(2, message);
                    } else {
                        ImWebSocketClient.dispatcher.onMessageReceived(msg);
                    }
                }
            } else if (ImWebSocketClient.dispatcher != null) {
                message.status = 3;
                ImWebSocketClient.dispatcher.onMessageStatusChanged(3, message);
                // Code 100 with a message text shows that text as a short toast; other failure
                // codes show nothing.
                if (respDat.code == 100 && !TextUtils.isEmpty(respDat.msg)) {
                    ToastHelper.showToast(ValnorixApplication.getInstance(), respDat.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

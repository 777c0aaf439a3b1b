/*
 * Handles the HTTP reply to a chat-history request. On success the JSON becomes ImMessage objects
 * that go to the shared dispatcher. On failure the dispatcher gets a null list and an error text.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.Logger;

import java.util.List;

/**
 * 历史聊天数据的回调
 */
final class HistoryCallback extends HttpUtil.ResultListener {
    final ImWebSocketClient client;

    HistoryCallback(ImWebSocketClient client) {
        this.client = client;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException e) {
        Logger.debug("WebSocketClientonException", e.getMessage());
        ImWebSocketClient.resetHistoryLoading();
        if (ImWebSocketClient.dispatcher != null) {
            ImWebSocketClient.dispatcher.onHistoryLoaded(null, "历史记录获取失败");
        }
    }

    @Override
    public final void onSuccess(String s) {
        Logger.debug("WebSocketClientonComplete", s);
        ChatMessageList msgList = ImWebSocketClient.gson.fromJsonWithNoException(s, ChatMessageList.class);
        if (msgList != null && msgList.data != null) {
            List<ImMessage> imMsgList = ImWebSocketClient.toImMessages(msgList.data);
            if (ImWebSocketClient.dispatcher != null) {
                ImWebSocketClient.dispatcher.onHistoryLoaded(imMsgList, null);
            }
        }
        // On success the loading flag is reset after dispatch, but on failure before it. An
        // unparsable reply, or one without data, causes no dispatcher call, only this reset.
        ImWebSocketClient.resetHistoryLoading();
    }
}

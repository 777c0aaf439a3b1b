/*
 * Handles the HTTP reply that opens a chat in ImActivity. A service reply is shown as a kick, and
 * a successful reply records the peer and starts the chat connection. Anything else, including a
 * failed request or a body that does not parse, shows the retry view.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.util.Logger;

/**
 * 请求结果回调：根据返回结果提示、建立会话或显示重试
 */
final class InitResponseCallback extends com.valnorix.merchantclient.http.HttpUtil.ResultListener {
    final ImActivity activity;
    final com.valnorix.merchantclient.views.LoadingController listener;

    InitResponseCallback(ImActivity activity,
                                  com.valnorix.merchantclient.views.LoadingController listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onFailure(com.valnorix.merchantclient.http.HttpUtil.HttpException e) {
        Logger.debug("ImActivityonException", e.getMessage());
        listener.showRetry();
    }

    @Override
    public final void onSuccess(String data) {
        Logger.debug("ImActivityonComplete", data);
        SendResponse response = activity.gson.fromJsonWithNoException(data, com.valnorix.merchantclient.im.SendResponse.class);
        // The service check comes first, so a reply flagged both ways is treated as a kick.
        if (response != null && response.isService == 1) {
            activity.onKicked(false, response.title, response.message);
        } else if (response != null && response.successful == 1) {
            // peerId is stored on the activity before connect, which is passed it from there; the
            // false flag matches ReloadListener, while ReconnectClickListener passes true.
            activity.peerId = response.to;
            activity.chatAdapter.setPeerId(activity.peerId);
            activity.chatManager.connect(activity.myId, activity.peerId, activity.accessToken, false);
        } else {
            listener.showRetry();
        }
    }
}

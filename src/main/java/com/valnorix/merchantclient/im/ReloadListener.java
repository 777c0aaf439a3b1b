/*
 * Retry action for the loading view: reconnects the chat through the activity's chat manager with
 * the flag false, and does nothing if the manager has not been created.
 */
package com.valnorix.merchantclient.im;

/**
 * 重新加载，重新建立聊天连接
 */
final class ReloadListener implements com.valnorix.merchantclient.views.LoadingController.RetryListener {
    final ImActivity activity;

    ReloadListener(ImActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRetry() {
        if (activity.chatManager != null) {
            activity.chatManager.connect(activity.myId, activity.peerId, activity.accessToken, false);
        }
    }
}

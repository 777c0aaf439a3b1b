/*
 * Reacts to connectivity broadcasts for the chat screen. With no usable network it shows the tip
 * banner and disconnects the socket. Once a network is available it hides the banner and either
 * reruns the chat setup or reconnects to the current peer. The activity's networkAvailable flag
 * picks which of the two restore paths runs.
 */
package com.valnorix.merchantclient.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import com.valnorix.merchantclient.R;

/**
 * 网络变化后触发的广播接受者的回调，显示连接或断开的状态
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
    final ImActivity activity;

    NetworkChangeReceiver(ImActivity imActivity) {
        super();
        activity = imActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = cm.getActiveNetworkInfo();
            // The tip text is reset on every change, before either branch decides whether to show
            // it.
            activity.networkTipsView.setText(R.string.im_network_tips);
            if (net == null || !net.isAvailable()) {
                // Clearing networkAvailable makes the next restore reconnect to the known peer instead
                // of running initChat.
                activity.networkAvailable = false;
                activity.networkTipsView.setVisibility(View.VISIBLE);
                activity.networkTipsView.setOnClickListener(null);
                ImWebSocketClient.disconnect(true);
            } else {
                activity.networkTipsView.setVisibility(View.GONE);
                activity.networkTipsView.setOnClickListener(null);
                // initChat runs when networkAvailable is still set or there is no peer; otherwise the
                // connection to the known peer is reopened.
                if (activity.networkAvailable || TextUtils.isEmpty(activity.peerId)) {
                    activity.initChat();
                } else {
                    activity.chatManager.connect(activity.myId, activity.peerId,
                            activity.accessToken, true);
                }
                // This is set after the choice, so two online broadcasts in a row behave
                // differently. Example: going offline and then online reconnects to the peer, and
                // one more online event then reruns initChat.
                activity.networkAvailable = true;
            }
        }
    }
}

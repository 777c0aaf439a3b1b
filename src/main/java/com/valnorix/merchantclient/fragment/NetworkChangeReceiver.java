/*
 * Reacts to connectivity broadcasts for RecentChatFragment. When a network becomes available after
 * being lost, it reconnects the IM websocket and reloads the chat list. When no network is
 * available, it shows the network tip and disconnects. The fragment's networkConnected field
 * records the last state seen.
 */
package com.valnorix.merchantclient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.im.ImWebSocketClient;

final class NetworkChangeReceiver extends BroadcastReceiver {
    final RecentChatFragment fragment;

    NetworkChangeReceiver(RecentChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            // The tip text is reset on every broadcast, because RecentChatListener sets
            // connect-failed and closed texts on the same view.
            if (this.fragment.networkTips != null)
                this.fragment.networkTips.setText(R.string.im_network_tips);
            if ((networkInfo != null) && (networkInfo.isAvailable())) {
                if (this.fragment.networkTips != null) {
                    this.fragment.networkTips.setVisibility(View.GONE);
                    // Clearing the click listener removes the manual retry that RecentChatListener
                    // may have attached.
                    this.fragment.networkTips.setOnClickListener(null);
                }
                // Reconnect and reload only when the network comes back
                if (!this.fragment.networkConnected) {
                    // The connection is fetched again and stored on the fragment, where the retry
                    // click listener and the retry runnable read it.
                    fragment.imConnection = ImWebSocketClient.getInstance();
                    this.fragment.imConnection.connectDefault();
                    this.fragment.reload();
                }
                // networkConnected stays true while online, so repeated available broadcasts skip the
                // reconnect. A drop sets it false, so the next available event reconnects again.
                this.fragment.networkConnected = true;
            } else {
                this.fragment.networkConnected = false;
                if (this.fragment.networkTips != null) {
                    this.fragment.networkTips.setVisibility(View.VISIBLE);
                    this.fragment.networkTips.setOnClickListener(null);
                }
                // The tip is shown without a click action, since reconnecting is left to the next
                // available broadcast.
                ImWebSocketClient.disconnect(true);
            }
        }
    }
}

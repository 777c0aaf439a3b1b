/*
 * Hides the network tips view and calls the chat manager's connect with the flag set to true,
 * reusing the activity's current ids and token.
 */
package com.valnorix.merchantclient.im;

import android.view.View;

/**
 * click tips to reconnect
 */
final class ReconnectClickListener implements View.OnClickListener {
    final ImActivity activity;

    ReconnectClickListener(ImActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.networkTipsView.setVisibility(View.GONE);
        activity.chatManager.connect(activity.myId, activity.peerId, activity.accessToken, true);
    }
}

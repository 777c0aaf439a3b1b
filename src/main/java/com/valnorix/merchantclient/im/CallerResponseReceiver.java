/*
 * Receives a broadcast that carries a caller name and a JSON response. When the caller matches the
 * activity's simple class name, it parses the response as picture info and sends it as a new
 * outgoing chat message. The row is added to the adapter with status 1 before chatManager sends
 * it.
 */
package com.valnorix.merchantclient.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.ChatMessage.PicInfo;
import com.valnorix.merchantclient.util.Logger;

final class CallerResponseReceiver extends BroadcastReceiver {
    final ImActivity activity;

    CallerResponseReceiver(ImActivity chatActivity) {
        super();
        activity = chatActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String caller = intent.getStringExtra("caller");
        String response = intent.getStringExtra("response");
        // Broadcasts meant for other screens are dropped by comparing the caller extra with this
        // activity's simple class name. A missing caller extra never matches.
        if (activity.getClass().getSimpleName().equals(caller)) {
            Logger.info("ImActivity", "response : " + response);

            PicInfo picInfo = activity.gson.fromJsonWithNoException(response, PicInfo.class);
            if (picInfo != null) {
                // Like the send button: the row is added as pending, then the picture is sent.
                ImMessage imMsg = new ImMessage();
                imMsg.senderId = UserPrefs.getUserId(activity);

                imMsg.status = 1;
                imMsg.picture = picInfo;
                activity.chatAdapter.addMessage(imMsg);
                activity.chatList.setSelection(activity.chatAdapter.getCount());
                activity.chatManager.sendMessage(imMsg);

            }
        }
    }
}

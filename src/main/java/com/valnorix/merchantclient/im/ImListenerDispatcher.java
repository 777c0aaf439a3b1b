/*
 * Acts as the single dispatcher that ImMessageHandler and ImWebSocketClient call, and passes every
 * event on to each listener in ImWebSocketClient.listeners in the order they were added. All
 * methods except onTalkListUpdated only forward their arguments. onTalkListUpdated calls the
 * listeners first, then plays a notification sound and may vibrate.
 */
package com.valnorix.merchantclient.im;

import android.content.Context;
import android.os.Vibrator;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.TransDataItem;
import com.valnorix.merchantclient.util.SoundUtils;

import java.util.List;

final class ImListenerDispatcher implements ImWebSocketClient.ImMessageListener {

    @Override
    public final void onUnreadCountChanged(int count) {
        // The loop walks the shared ArrayList directly, so a listener must not add or remove
        // listeners from inside a callback, or the iteration throws
        // ConcurrentModificationException.
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onUnreadCountChanged(count);
        }
    }

    @Override
    public final void onTalkListUpdated(List<ImMessageData.Contact> list) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onTalkListUpdated(list);
        }
        // The sound id comes from lastPush, which ImMessageHandler sets to the talkListNewPush it
        // is handling before it calls here. With no push or no data, the id stays 0.
        int msgSound = 0;
        if(ImWebSocketClient.lastPush != null && ImWebSocketClient.lastPush.data != null){
            msgSound = ImWebSocketClient.lastPush.data.msgSound;
        }
        // Listeners are notified even for a null or empty list; sound and vibration happen only
        // when at least one contact arrives.
        if (list != null && !list.isEmpty()) {
            SoundUtils.playSound(msgSound);
            
            ValnorixApplication mlsApp = ValnorixApplication.getInstance();
            // Vibrates for 200 ms unless either the notifity or the vibration preference is "0";
            // any other value, null included, leaves it on.
            if(!"0".equals(UserPrefs.getPreference(mlsApp, "notifity")) && !"0".equals(UserPrefs.getPreference(mlsApp, "vibration"))) {
                Vibrator vibrator = (Vibrator) ValnorixApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
            }
        }
    }

    @Override
    public final void onConnectionStatusChanged(int status, String statusDes, String userId) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onConnectionStatusChanged(status, statusDes,userId);
        }
    }

    @Override
    public final void onMessageStatusChanged(int status, ImMessage info) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onMessageStatusChanged(status, info);
        }
    }

    @Override
    public final void onNewMessageNotified(TransDataItem newMessage) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onNewMessageNotified(newMessage);
        }
    }

    @Override
    public final void onMessagesReceived(List<ImMessage> list) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onMessagesReceived(list);
        }
    }

    @Override
    public final void onMessageReceived(ImMessage info) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onMessageReceived(info);
        }
    }

    @Override
    public final void onGoodsMessageReceived(ImMessage imMessage) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onGoodsMessageReceived(imMessage);
        }
    }

    @Override
    public final void onHistoryLoaded(List<ImMessage> messages, String error) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onHistoryLoaded(messages, error);
        }
    }

    @Override
    public final void onKicked(boolean hang, String title, String des) {
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onKicked(hang, title, des);
        }
    }

    @Override
    public final void onReconnectStateChanged(int state) {
        
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onReconnectStateChanged(state);
        }
    }

    @Override
    public final void onSyncMessagesReceived(List<ImMessage> infoList) {
        
        for (ImWebSocketClient.ImMessageListener listener : ImWebSocketClient.listeners) {
            listener.onSyncMessagesReceived(infoList);
        }
    }
}

/*
 * Implements ImWebSocketClient.ImMessageListener with bodies that do nothing, so it can be passed
 * wherever a listener is required and subclassed to handle a few events. Only the talk-list, kick,
 * reconnect-state, unread-count and sync callbacks can be overridden; the rest are final and
 * always ignore their events.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData;

import java.util.List;

public class ImEmptyListener implements ImWebSocketClient.ImMessageListener {

    @Override
    public void onTalkListUpdated(List<ImMessageData.Contact> users) {

    }

    @Override
    public final void onHistoryLoaded(List<ImMessage> messages, String error) {

    }

    @Override
    public void onKicked(boolean isService, String title, String message) {

    }

    @Override
    public final void onConnectionStatusChanged(int status, String statusDes, String userId) {

    }

    @Override
    public final void onMessageStatusChanged(int status, ImMessage message) {

    }

    @Override
    public final void onMessageReceived(ImMessage message) {

    }

    @Override
    public void onReconnectStateChanged(int state) {

    }

    @Override
    public void onUnreadCountChanged(int count) {

    }

    @Override
    public final void onNewMessageNotified(ImMessageData.TransDataItem info) {

    }

    @Override
    public final void onGoodsMessageReceived(ImMessage info) {

    }

    @Override
    public final void onMessagesReceived(List<ImMessage> messages) {

    }

    @Override
    public void onSyncMessagesReceived(List<ImMessage> messages) {

    }

}

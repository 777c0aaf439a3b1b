package com.valnorix.merchantclient.im;

import java.util.List;

public class ImEmptyListener implements ChatManager.ChatListener {

    @Override
    public void onTalkListUpdated(List<ChatResponse.Data.ChatItem> users) {

    }

    @Override
    public final void onHistoryLoaded(List<ImMessage> messages, String peerId) {

    }

    @Override
    public void onKicked(boolean isService, String title, String message) {

    }

    @Override
    public final void onConnectionStatusChanged(int connected, String url, String message) {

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
    public final void onNewMessageNotified(ChatResponse.Data.PeerInfo info) {

    }

    @Override
    public final void onGoodsMessageReceived(ImMessage info) {

    }

    @Override
    public final void onMessagesReceived(List<ImMessage> messages) {

    }

    @Override
    public void onSyncMessagesReceived(List<ImMessage> m) {

    }

}

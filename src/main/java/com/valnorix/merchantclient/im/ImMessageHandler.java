/*
 * Processes every message posted to ImWebSocketClient.handler: what 101 reports a reconnect state,
 * 102 a connection status, and 100 carries a JSON push string from ImStringCallback. A 100 message
 * is parsed into ImMessageResponse, stored as lastPush and routed on its event name. Each branch
 * reads its part of the data, turns chat records into ImMessage objects and hands them to the
 * dispatcher, which passes them on to the listeners. Along the way it updates shared static state
 * in ImWebSocketClient: connecting on connect results, lastReadMsgId as chat records are
 * converted, and currentUserId through changeUser.
 */
package com.valnorix.merchantclient.im;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valnorix.gson.JsonObject;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.ChatMessage;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.ChatMessage.PicInfo;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.GoodsInfo;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.TransDataItem;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.UnreadData.UnreadInfo;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.UserStatusData.UserStatusInfo;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.WelcomeData;
import com.valnorix.merchantclient.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler is built with no Looper argument, so this handler binds to the Looper of the thread that
 * constructs ImWebSocketClient and runs handleMessage there.
 */
final class ImMessageHandler extends Handler {
    /**
     * Used to post follow-up state messages to the same handler and to read the current user id
     * for status callbacks.
     */
    final ImWebSocketClient manager;

    ImMessageHandler(ImWebSocketClient manager) {

        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        // While dispatcher is null every message is dropped, the state codes 101 and 102 included.
        if (ImWebSocketClient.dispatcher == null) {
            return;
        }
        // arg1 is the reconnect state: 1 is posted by a connect that is not a reconnect, 2 after
        // connectPush or changeUserPush, and 3 after a failed connect.
        if(msg.what==101) {
            ImWebSocketClient.dispatcher.onReconnectStateChanged(msg.arg1);
            return;
        }
        // arg1 is the connection status, and ImWebSocketConnectCallback posts 0 when the socket
        // fails to open. The description passed from this branch is empty.
        if(msg.what == 102){
            ImWebSocketClient.dispatcher.onConnectionStatusChanged(msg.arg1,"",manager.getCurrentUserId());
            return;
        }
        // Only 100 carries a push; any other code is ignored.
        if (msg.what != 100) {
            return;
        }
        // msg.obj holds the text frame exactly as ImStringCallback received it.
        String data = msg.obj.toString();
        ImMessageResponse response = ImWebSocketClient.gson.fromJsonWithNoException(data, ImMessageResponse.class);
        // Whatever the parse returns is stored before the null check, null included.
        // ImListenerDispatcher reads msgSound from it while a talkListNewPush is dispatched below.
        ImWebSocketClient.lastPush = response;
       
        if (response == null) {
            return;
        }
        
        // The unread count is read from data.unreadNum.data.msgNum and is reported only when that
        // inner data is present.
        if ("unreadNumPush".equals(response.event)) {
            if (response.data.unreadNum != null) {
                UnreadInfo info = response.data.unreadNum.data;
                if (info != null&&ImWebSocketClient.dispatcher != null) {
                    ImWebSocketClient.dispatcher.onUnreadCountChanged(info.msgNum);
                }
            }
        } else if ("hangPush".equals(response.event)) {
            // A code of 0 counts as success, and missing data counts as failure; the result is
            // only logged.
            if (response.data != null && response.data.code == 0) {
                Logger.log("WebSocketClient","hang success");
            } else {
                Logger.log("WebSocketClient","hang failed");
            }
        } else if ("hangCancelPush".equals(response.event)) {
            if (response.data != null && response.data.code == 0) {
                Logger.log("WebSocketClient","hangCancel success");
            } else {
                Logger.log("WebSocketClient","hangCancel failed");
            }
        } else if ("talkListNewPush".equals(response.event)) {
            if (response.data != null && response.data.request != null) {
                // The contact list sits under data.request.contacts; a missing list produces no
                // callback.
                List<ImMessageData.Contact> list = response.data.request.contacts;
                if (ImWebSocketClient.dispatcher != null && list != null) {
                    ImWebSocketClient.dispatcher.onTalkListUpdated(list);
                }
            }
        } else if ("kickoutPush".equals(response.event)) {
            if (response.data != null) {
                ImMessage imMsg = new ImMessage();
                imMsg.peerId = response.data.toId;
                imMsg.senderId = response.data.fromId;
                imMsg.content = response.data.msg;
                if (ImWebSocketClient.dispatcher != null){
                    // A kick from the server is reported with true as the first argument, the push
                    // title, and msg as the description.
                    ImWebSocketClient.dispatcher.onKicked(true, response.data.title, response.data.msg);
                }
            }
        } else if ("connectPush".equals(response.event)) {
            // Clearing connecting lets later connect calls get past their early return. State 2
            // then goes out, and changeUser sends the stored target. changeUser does nothing when
            // that target is empty or already equals currentUserId. clearSocket and disconnect
            // reset currentUserId to empty, so after either one a new socket re-sends a non-empty
            // target.
            ImWebSocketClient.connecting = false;
            ImWebSocketClient.dispatcher.onReconnectStateChanged(2);
            
            manager.changeUser(ImWebSocketClient.targetUserId);
            // The avatar is read from the raw JSON tree, and cached only when data.req.data.avatar_b
            // is present.
            JsonObject dataJson = ImWebSocketClient.jsonParser.parse(data).getAsJsonObject().getAsJsonObject("data");
            JsonObject req = dataJson.getAsJsonObject("req");
            JsonObject json = req == null ? null : req.getAsJsonObject("data");
            if (json != null && json.has("avatar_b")) {
                ImMessageData.UserInfoData.UserInfo userInfo = new ImMessageData.UserInfoData.UserInfo();
                // The avatar is stored in UserCache under the push's fromId.
                userInfo.userId = response.data.fromId;
                userInfo.avatar = json.get("avatar_b").getAsString();
                UserCache.put(userInfo);
            }
            
        } else if("connectFailPush".equals(response.event)) {
            // A failed connect also clears connecting and reports state 3. Listeners get onKicked
            // with false only when the push carries a title or a message.
            ImWebSocketClient.connecting = false;

            ImWebSocketClient.dispatcher.onReconnectStateChanged(3);
            if (response.data != null) {
                ImMessage imMsg = new ImMessage();
                imMsg.peerId = response.data.toId;
                imMsg.senderId = response.data.fromId;
                imMsg.content = response.data.msg;
                if (ImWebSocketClient.dispatcher != null && (!TextUtils.isEmpty(response.data.title) || !TextUtils.isEmpty(response.data.msg))){
                    ImWebSocketClient.dispatcher.onKicked(false, response.data.title, response.data.msg );
                    
                }
            }
        } else if ("sendSyncPush".equals(response.event)) {
                      
            if (response.data.dataList != null) {

                if (ImWebSocketClient.dispatcher != null && response.data.status != null){
                    // The sync status, when present, is reported through onKicked, with the
                    // current user id as the third argument.
                    ImWebSocketClient.dispatcher.onKicked(response.data.status.successful,  response.data.status.title, manager.getCurrentUserId());
                }
                List<ChatMessage> chatList = response.data.dataList;
                List<ImMessage> infoList = new ArrayList<ImMessage>();

                // Each chat record with a non-empty msg yields one text ImMessage. A record
                // without text yields one ImMessage per picture, all sharing its requestId, msgId
                // and timestamp, and a record with neither yields nothing. For example, records
                // [text, two pictures, empty] give three ImMessages. msgType takes the msgId. The
                // same loop is repeated in the branches below.
                for (ChatMessage m : chatList) {
                    if (!TextUtils.isEmpty(m.msg)) {
                        ImMessage imMsg = new ImMessage();
                        imMsg.localId = m.requestId;
                        imMsg.content = m.msg;
                        imMsg.msgType = m.msgId;
                        imMsg.senderId = m.chatFrom;
                        imMsg.peerId = m.chatTo;
                        imMsg.timestamp = m.timestamp;
                        imMsg.userType = m.type;
                        infoList.add(imMsg);
                        // lastReadMsgId ends as the msgId of the last record that produced a
                        // message; changeUser sends it as last_read_msg_id when reconnecting.
                        ImWebSocketClient.lastReadMsgId = m.msgId;
                    } else {
                        if (m.picInfo != null && !m.picInfo.isEmpty()) {
                           List<PicInfo> picList = m.picInfo;
                           for (int i=0;i<picList.size();i++) {
                               PicInfo picInfo = picList.get(i);
                               ImMessage imMsg = new ImMessage();
                               imMsg.localId = m.requestId;
                               imMsg.picture = picInfo;
                               imMsg.msgType = m.msgId;
                               imMsg.senderId = m.chatFrom;
                               imMsg.peerId = m.chatTo;
                               imMsg.timestamp = m.timestamp;
                               imMsg.userType = m.type;
                               infoList.add(imMsg);
                               ImWebSocketClient.lastReadMsgId = m.msgId;
                           }
                        }
                    }
                }
                if (ImWebSocketClient.dispatcher != null ){
                    // Listeners get the list even when no record produced a message.
                    ImWebSocketClient.dispatcher.onSyncMessagesReceived(infoList);
                }
            }
        } else if ("receiveMsgPush".equals(response.event)) {
            // Normal incoming messages use the same conversion as sendSyncPush but are delivered
            // through onMessagesReceived. transData is read only when dataList is present.
            if (response.data != null) {
                if (response.data.dataList != null) {

                    if (ImWebSocketClient.dispatcher != null && response!=null && response.data!=null && response.data.status !=null){
                        ImWebSocketClient.dispatcher.onKicked(response.data.status.successful, response.data.status.title,  manager.getCurrentUserId());
                    }
                    List<ChatMessage> chatList = response.data.dataList;
                    List<ImMessage> infoList = new ArrayList<ImMessage>();

                    for (ChatMessage m : chatList) {
                        if (!TextUtils.isEmpty(m.msg)) {
                            ImMessage imMsg = new ImMessage();
                            imMsg.localId = m.requestId;
                            imMsg.content = m.msg;
                            imMsg.msgType = m.msgId;
                            imMsg.senderId = m.chatFrom;
                            imMsg.peerId = m.chatTo;
                            imMsg.timestamp = m.timestamp;
                            imMsg.userType = m.type;
                            infoList.add(imMsg);
                            ImWebSocketClient.lastReadMsgId = m.msgId;
                        } else {
                            if (m.picInfo != null && !m.picInfo.isEmpty()) {
                               List<PicInfo> picList = m.picInfo;
                               for (int i=0;i<picList.size();i++) {
                                   PicInfo picInfo = picList.get(i);
                                   ImMessage imMsg = new ImMessage();
                                   imMsg.localId = m.requestId;
                                   imMsg.picture = picInfo;
                                   imMsg.msgType = m.msgId;
                                   imMsg.senderId = m.chatFrom;
                                   imMsg.peerId = m.chatTo;
                                   imMsg.timestamp = m.timestamp;
                                   imMsg.userType = m.type;
                                   infoList.add(imMsg);
                                   ImWebSocketClient.lastReadMsgId = m.msgId;
                               }
                            }
                        }
                    }
                    if (ImWebSocketClient.dispatcher != null ){
                        ImWebSocketClient.dispatcher.onMessagesReceived(infoList);
                    }

                    // Each transData item becomes a plain text message with sender and peer taken
                    // from toId and fromId, the reverse of the push's own from and to fields. Null
                    // items are skipped.
                    if (response.data.transData != null) {
                        List<TransDataItem> chatList2 = response.data.transData;
                        List<ImMessage> infoList2 = new ArrayList<ImMessage>();
                        for (TransDataItem m : chatList2) {
                            if (m != null) {
                                ImMessage imMsg = new ImMessage();
                                imMsg.picture = null;
                                imMsg.content = m.msg;
                                imMsg.senderId = response.data.toId;
                                imMsg.peerId = response.data.fromId;
                                imMsg.timestamp = m.timestamp;
                                imMsg.userType = "text";
                                infoList2.add(imMsg);
                            }
                        }
                        if (ImWebSocketClient.dispatcher != null) {
                            // Listeners get a second onMessagesReceived for this list, then
                            // onNewMessageNotified with the last transData item; with three items,
                            // that is the one at index 2.
                            ImWebSocketClient.dispatcher.onMessagesReceived(infoList2);

                            if (chatList2 != null && !chatList2.isEmpty()) {
                                
                                ImWebSocketClient.dispatcher.onNewMessageNotified(chatList2.get(chatList2.size()-1));
                            }
                        }
                    }
                }
            }
        } else if ("changeUserPush".equals(response.event)) {
            // A partner switch schedules state 2 after 300 ms, so listeners see it after every
            // section below. Each section is handled only when present, in this order: user info,
            // unread count, history, goods, welcome, message list, user status.
            if (response.data != null) {

                Message stateMsg = Message.obtain(manager.handler, 101);
                stateMsg.arg1 = 2;
                // Pending state messages are not removed before this one is posted, so an earlier
                // queued 101 is also delivered.
                manager.handler.sendMessageDelayed(stateMsg, 300);
                if (response.data.userInfo != null) {
                    // User profiles from the push are stored in UserCache before any of the
                    // message callbacks below.
                    UserCache.putAll(response.data.userInfo.data);
                }
                if (response.data.unreadNum != null) {
                    UnreadInfo info = response.data.unreadNum.data;
                    if (info != null&&ImWebSocketClient.dispatcher != null) {
                        // The unread count is reported the same way as for unreadNumPush.
                        ImWebSocketClient.dispatcher.onUnreadCountChanged(info.msgNum);
                    }
                }
                if (response.data.history != null) {
                    List<ChatMessage> chatList = response.data.history.data;
                    List<ImMessage> infoList = new ArrayList<ImMessage>();
                    
                    // History records go through the same conversion and also advance
                    // lastReadMsgId.
                    for (ChatMessage m : chatList) {
                        if (!TextUtils.isEmpty(m.msg)) {
                            ImMessage imMsg = new ImMessage();
                            imMsg.localId = m.requestId;
                            imMsg.content = m.msg;
                            imMsg.msgType = m.msgId;
                            imMsg.senderId = m.chatFrom;
                            imMsg.peerId = m.chatTo;
                            imMsg.timestamp = m.timestamp;
                            imMsg.userType = m.type;
                            infoList.add(imMsg);
                            ImWebSocketClient.lastReadMsgId = m.msgId;
                        } else {
                            if (m.picInfo != null && !m.picInfo.isEmpty()) {
                               List<PicInfo> picList = m.picInfo;
                               for (int i=0;i<picList.size();i++) {
                                   PicInfo picInfo = picList.get(i);
                                   ImMessage imMsg = new ImMessage();
                                   imMsg.localId = m.requestId;
                                   imMsg.picture = picInfo;
                                   imMsg.msgType = m.msgId;
                                   imMsg.senderId = m.chatFrom;
                                   imMsg.peerId = m.chatTo;
                                   imMsg.timestamp = m.timestamp;
                                   imMsg.userType = m.type;
                                   infoList.add(imMsg);
                                   ImWebSocketClient.lastReadMsgId = m.msgId;
                               }
                            }
                        }
                    }
                    if (ImWebSocketClient.dispatcher != null) {
                        // History from this push is reported with an empty error.
                        ImWebSocketClient.dispatcher.onHistoryLoaded(infoList, "");
                    }
                }
                if (response.data.goods != null) {
                    GoodsInfo m = response.data.goods.data;
                    List<ImMessage> infoList2 = new ArrayList<ImMessage>();
                    // Goods data becomes at most one message: its content is twitterId, its goods
                    // field keeps the full record, and its sender and peer are toId and fromId.
                    if (m != null) {

                        ImMessage imMsg = new ImMessage();
                        imMsg.picture = null;
                        imMsg.content = m.twitterId;
                        imMsg.senderId = response.data.toId;
                        imMsg.peerId = response.data.fromId;
                        imMsg.goods = m;
                        imMsg.userType = "goods";
                        infoList2.add(imMsg);
                    }
                    if (ImWebSocketClient.dispatcher != null && !infoList2.isEmpty()) {
                        ImWebSocketClient.dispatcher.onGoodsMessageReceived(infoList2.get(0));
                    }
                }
                if (response.data.welcome != null) {
                    WelcomeData info = response.data.welcome;
                    // A non-empty welcome text is delivered as one text message through
                    // onMessageReceived, carrying the welcome's own timestamp.
                    if (info != null && !TextUtils.isEmpty(info.data)) {
                        ImMessage imMsg = new ImMessage();
                        imMsg.content = info.data;
                        imMsg.peerId = response.data.fromId;
                        imMsg.senderId = response.data.toId;
                        imMsg.picture = null;
                        imMsg.timestamp = info.timestamp;
                        imMsg.userType = "text";
                        if (ImWebSocketClient.dispatcher != null) {
                            ImWebSocketClient.dispatcher.onMessageReceived(imMsg);
                        }
                    }

                }
                if (response.data.messageList != null) {
                    List<ChatMessage> chatList = response.data.messageList.data;
                    List<ImMessage> infoList = new ArrayList<ImMessage>();

                    // The message list uses the same conversion and runs after history, so when
                    // both sections are present, the message list sets the final lastReadMsgId.
                    for (ChatMessage m : chatList) {
                        if (!TextUtils.isEmpty(m.msg)) {
                            ImMessage imMsg = new ImMessage();
                            imMsg.localId = m.requestId;
                            imMsg.content = m.msg;
                            imMsg.msgType = m.msgId;
                            imMsg.senderId = m.chatFrom;
                            imMsg.peerId = m.chatTo;
                            imMsg.timestamp = m.timestamp;
                            imMsg.userType = m.type;
                            infoList.add(imMsg);
                            ImWebSocketClient.lastReadMsgId = m.msgId;
                        } else {
                            if (m.picInfo != null && !m.picInfo.isEmpty()) {
                               List<PicInfo> picList = m.picInfo;
                               for (int i=0;i<picList.size();i++) {
                                   PicInfo picInfo = picList.get(i);
                                   ImMessage imMsg = new ImMessage();
                                   imMsg.localId = m.requestId;
                                   imMsg.picture = picInfo;
                                   imMsg.msgType = m.msgId;
                                   imMsg.senderId = m.chatFrom;
                                   imMsg.peerId = m.chatTo;
                                   imMsg.timestamp = m.timestamp;
                                   imMsg.userType = m.type;
                                   infoList.add(imMsg);
                                   ImWebSocketClient.lastReadMsgId = m.msgId;
                               }
                            }
                        }
                    }
                    if (ImWebSocketClient.dispatcher != null ){
                        ImWebSocketClient.dispatcher.onMessagesReceived(infoList);
                    }
                }
                if (response.data.userStatus != null) {
                    UserStatusInfo info = response.data.userStatus.data;
                    // A user status section is reported as a connection status, with its
                    // description and the current user id.
                    if (info != null&&ImWebSocketClient.dispatcher != null) {
                        ImWebSocketClient.dispatcher.onConnectionStatusChanged(info.status, info.statusDes, manager.getCurrentUserId());
                    }
                }
            }
        }
    }
   
    
}

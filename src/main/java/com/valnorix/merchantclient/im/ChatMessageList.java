/*
 * Gson target for a reply whose data field holds a list of chat messages, as read by
 * HistoryCallback.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.gson.annotations.SerializedName;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.ChatMessage;

import java.util.List;

public class ChatMessageList {
    @SerializedName("data")
    public List<ChatMessage> data;
}

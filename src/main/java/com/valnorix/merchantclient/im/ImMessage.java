/*
 * Mutable chat message passed between the chat screen, adapter and socket client. Local sends
 * start at status 1, which status callbacks overwrite.
 */
package com.valnorix.merchantclient.im;

public final class ImMessage {
    public String localId;
    public long timestamp;
    public int status;
    public String content;
    public ImMessageResponse.ImMessageData.ChatMessage.PicInfo picture;
    public boolean read = false;
    public int msgType;
    public String senderId;
    public String peerId;
    public String uuid;
    public String userType;
    public ImMessageResponse.ImMessageData.GoodsInfo goods;
}

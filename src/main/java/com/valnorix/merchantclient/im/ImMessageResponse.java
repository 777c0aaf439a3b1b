/*
 * Gson model of one IM server event: an event name plus a data object. The data object has many
 * optional fields, each carrying one kind of payload, such as chat messages, history, unread
 * counts, contacts, user info, goods or a welcome text. Fields missing from the JSON stay null,
 * zero or false after parsing. The nested ChatMessage and PicInfo types are shared with the HTTP
 * reply models ChatMessageList and ChatResponse.
 */
package com.valnorix.merchantclient.im;

import android.text.TextUtils;

import com.valnorix.gson.annotations.SerializedName;
import com.valnorix.merchantclient.model.ImageInfo;

import java.util.List;

public class ImMessageResponse {
    @SerializedName("event")
    public String event;
    @SerializedName("data")
    public ImMessageData data;

    /**
     * Several payloads (history, messageList, goods, unreadNum, userStatus, userInfo) wrap their
     * content in a further data object. By contrast, dataList holds chat messages directly and
     * status holds the status info itself.
     */
    public static final class ImMessageData {
        @SerializedName("code")
        public int code;
        @SerializedName("fromid")
        public String fromId;
        @SerializedName("history")
        public HistoryData history;
        @SerializedName("messageList")
        public MessageListData messageList;
        @SerializedName("msg")
        public String msg;
        @SerializedName("msgSound")
        public int msgSound;
        @SerializedName("goods")
        public GoodsData goods;
        @SerializedName("title")
        public String title;
        @SerializedName("toid")
        public String toId;
        @SerializedName("transdata")
        public List<TransDataItem> transData;
        @SerializedName("unreadNum")
        public UnreadData unreadNum;
        @SerializedName("userStatus")
        public UserStatusData userStatus;
        /**
         * The JSON key req maps to this field, and its new list carries the contacts.
         */
        @SerializedName("req")
        public NewContactsData request;
        @SerializedName("userinfo")
        public UserInfoData userInfo;
        @SerializedName("welcome")
        public WelcomeData welcome;
        /**
         * 纯聊天数据
         */
        @SerializedName("data")
        public List<ChatMessage> dataList;
        /**
         * 对话状态
         */
        @SerializedName("status")
        public UserStatusData.UserStatusInfo status;

        /**
         * One entry of transdata: a message text, its recipient id and a timestamp.
         */
        public static final class TransDataItem {
            @SerializedName("msg")
            public String msg;
            @SerializedName("toid")
            public String toId;
            /** 消息的时间戳 */
            @SerializedName("timestamp")
            public long timestamp;
        }

        /**
         * One chat message as the server sends it. ImWebSocketClient.toImMessages turns lists of
         * these into ImMessage objects. Each message carries both a text ctime and a numeric
         * timestamp, and its pictures come as a list.
         */
        public static final class ChatMessage {
            @SerializedName("requestId")
            public String requestId;
            @SerializedName("msg")
            public String msg;
            @SerializedName("chatfrom")
            public String chatFrom;
            /** 消息的创建时间 */
            @SerializedName("ctime")
            public String ctime;
            /** 消息的时间戳 */
            @SerializedName("timestamp")
            public long timestamp;
            @SerializedName("msg_id")
            public int msgId;
            @SerializedName("type")
            public String type;
            /** 消息接收者 */
            @SerializedName("chatto")
            public String chatTo;
            /** 图片列表 */
            @SerializedName("picInfo")
            public List<PicInfo> picInfo;

            /**
             * Picture attached to a message. Three alternative JSON keys for its id each map to
             * their own private field, and these are read only through getPicId.
             */
            public static class PicInfo {
                @SerializedName("picid")
                private String picId;
                @SerializedName("pic_id")
                private String picIdAlt;
                @SerializedName("picture_id")
                private String pictureId;
                @SerializedName("pic_url")
                public String picUrl;
                /**
                 * This is the URL the picture click listeners pass as image_url to the full-size
                 * image screen.
                 */
                @SerializedName("o_pic_url")
                public String originalUrl;

                /**
                 * Returns the first non-empty id in the order picid, pic_id, picture_id, and
                 * otherwise an empty string, so it never returns null. Example: an empty picid and
                 * a pic_id of 42 return 42.
                 */
                public final String getPicId() {
                    if (!TextUtils.isEmpty(picId)) {
                        return picId;
                    } else if (!TextUtils.isEmpty(picIdAlt)) {
                        return picIdAlt;
                    } else if (!TextUtils.isEmpty(pictureId)) {
                        return pictureId;
                    }
                    return "";
                }
            }
        }

        public static final class NewContactsData {
            /**
             * The JSON key is new, which cannot be a Java field name.
             */
            @SerializedName("new")
            public List<Contact> contacts;
        }

        /**
         * Wrapper whose data object holds the goods card info.
         */
        public static final class GoodsData {
            @SerializedName("data")
            public GoodsInfo data;
        }

        public static final class GoodsInfo {
            /**
             * GoodsLinkClickListener hands this to ProtocolRouter when the goods link is tapped; a
             * null or empty url does nothing.
             */
            @SerializedName("url")
            public String url;
            @SerializedName("goods_title")
            public String goodsTitle;
            @SerializedName("goods_price")
            public String goodsPrice;
            @SerializedName("goods_img")
            public String goodsImg;
            @SerializedName("twitter_id")
            public String twitterId;
        }

        public static final class MessageListData {
            @SerializedName("data")
            public List<ChatMessage> data;
        }

        public static final class HistoryData {
            @SerializedName("data")
            public List<ChatMessage> data;
        }

        /**
         * The unread count arrives nested as unreadNum.data.msg_num.
         */
        public static final class UnreadData {
            @SerializedName("data")
            public UnreadInfo data;

            public static final class UnreadInfo {
                @SerializedName("msg_num")
                public int msgNum;
            }
        }

        /**
         * One entry of the req.new list, carrying its unread count and its last message.
         */
        public static final class Contact {
            @SerializedName("icons")
            public List<ImageInfo> icons;
            @SerializedName("status")
            public int status;
            @SerializedName("nickname")
            public String nickname;
            @SerializedName("uid")
            public String uid;
            @SerializedName("utype")
            public String userType;
            @SerializedName("msg_num")
            public int msgNum;
            @SerializedName("last_msg")
            public ChatMessage lastMsg;
            @SerializedName("avatar_b")
            public String avatar;
        }

        /**
         * Wraps the conversation status in a data object. The same UserStatusInfo type also
         * appears directly as ImMessageData.status.
         */
        public static final class UserStatusData {
            @SerializedName("data")
            public UserStatusInfo data;

            public static final class UserStatusInfo {
                @SerializedName("status")
                public int status;
                @SerializedName("status_des")
                public String statusDes;
                @SerializedName("successful")
                public boolean successful;
                @SerializedName("title")
                public String title;
            }
        }

        public static final class UserInfoData {
            @SerializedName("data")
            public List<UserInfo> data;

            /**
             * UserCache stores entries of this type keyed by userId.
             */
            public static final class UserInfo {
                @SerializedName("user_id")
                public String userId;
                @SerializedName("nickname")
                public String nickname;
                @SerializedName("avatar_b")
                public String avatar;
            }
        }

        public static final class WelcomeData {
            @SerializedName("timestamp")
            public long timestamp;
            @SerializedName("data")
            public String data;
        }
    }
}

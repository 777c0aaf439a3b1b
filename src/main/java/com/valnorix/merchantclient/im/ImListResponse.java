/*
 * Gson model for the chat-list response: the data object holds an is_last flag and a list of chat
 * users, each with profile fields, an unread count, a status and the latest message. ImChatUser
 * orders users newest message first, so sorting a list puts the most recent conversation at the
 * top.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description 聊天列表返回结果
 */
public class ImListResponse {
    @SerializedName("data")
    public ImListPage page;

    public static final class ImListPage {
        @SerializedName("is_last")
        public int isLast;
        @SerializedName("datas")
        public List<ImChatUser> users;
    }

    public static final class MessageInfo {
        @SerializedName("msg")
        public String message;

        @SerializedName("timestamp")
        public long timestamp;

        @SerializedName("ctime")
        public String createTime;

    }

    public static final class ImChatUser implements Comparable {
        @SerializedName("uid")
        public String uid;

        @SerializedName("avatar_b")
        public String avatarUrl;

        @SerializedName("icons")
        public List<com.valnorix.merchantclient.model.ImageInfo> icons;

        @SerializedName("nickname")
        public String nickname;

        @SerializedName("utype")
        public String userType;

        @SerializedName("msg_num")
        public int msgNum;

        @SerializedName("status")
        public int status;

        @SerializedName("msg")
        private MessageInfo messageInfo;

        /**
         * Sorts descending by last-message timestamp: timestamps 200 and 100 give -1, so the user
         * at 200 comes first, and equal timestamps give 0. The cast means comparing with anything
         * other than an ImChatUser throws ClassCastException.
         */
        @Override
        public final int compareTo(Object other) {
            ImChatUser temp = (ImChatUser) other;
            return getMessageInfo().timestamp > temp.getMessageInfo().timestamp ? -1
                    : getMessageInfo().timestamp == temp.getMessageInfo().timestamp ? 0 : 1;
        }

        /**
         * Lazily creates an empty MessageInfo when the server sent no msg, so compareTo and
         * callers never get null; such a user has timestamp 0 and sorts after any user with a
         * positive timestamp.
         */
        public final MessageInfo getMessageInfo() {
            if (messageInfo == null) {
                messageInfo = new MessageInfo();
            }
            return messageInfo;
        }

        public final String getAvatarUrl() {
            return avatarUrl;
        }
    }
}

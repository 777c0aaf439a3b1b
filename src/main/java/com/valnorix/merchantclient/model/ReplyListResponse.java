/*
 * Gson shape of a quick reply list: data.datas holds each reply's id and content.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.SerializedName;

import java.util.List;

public class ReplyListResponse
{

    public static final class Reply
    {
        /**
         * Reply ids are strings here, as in ReplyResponse.
         */
        @SerializedName("reply_id")
        public String replyId;
        @SerializedName("content")
        public String content;
    }


    public static final class ReplyListData
    {
        @SerializedName("datas")
        public List<Reply> datas;
    }


    @SerializedName("data")
    public ReplyListData data;
}

/*
 * Gson shape of a saved reply's result: a successful flag as an int, a message and the reply's id.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.SerializedName;

public class ReplyResponse
{
    @SerializedName("successful")
    public int successful;
    @SerializedName("message")
    public String message;
    @SerializedName("reply_id")
    public String replyId;
}

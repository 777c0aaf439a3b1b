/*
 * Gson model of a send reply: title, message, recipient, and the successful and is_service flags
 * kept as ints.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.gson.annotations.SerializedName;

public class SendResponse {
    @SerializedName("title")
    public String title;
    @SerializedName("message")
    public String message;
    @SerializedName("successful")
    public int successful;
    @SerializedName("to")
    public String to;
    @SerializedName("is_service")
    public int isService;
}

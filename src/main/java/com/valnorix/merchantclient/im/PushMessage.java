/*
 * Gson model for a push frame: event names the kind of message, and data holds a result code plus
 * a payload with type, msgSound, pid and alert. PushHandler reads only event, code and the payload
 * object.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.gson.annotations.SerializedName;

/**
 * @description Push消息
 */
public class PushMessage {

    @SerializedName("event")
    public String event;

    @SerializedName("data")
    public PushResult payload;

    public static final class PushResult {
        @SerializedName("code")
        public int code;

        @SerializedName("data")
        public PushPayload data;
    }

    public static final class PushPayload {
        @SerializedName("type")
        public String type;

        @SerializedName("msgSound")
        public int msgSound;

        @SerializedName("pid")
        public String pid;

        @SerializedName("alert")
        public String alert;

    }
}

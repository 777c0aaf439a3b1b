/*
 * Gson shape of a user status reply; avatar maps from avatar_b, and status is a nested object
 * holding an int status.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.SerializedName;

public class UserStatusResponse
{
    public static final class StatusInfo
    {
        @SerializedName("status")
        public int status;
    }


    @SerializedName("error_code")
    public int errorCode;
    @SerializedName("avatar_b")
    public String avatar;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("status")
    public StatusInfo status;
}

/*
 * Gson shape of a login reply: error text, error code and the logged-in user's id and nickname,
 * with a helper that turns the error text into something to show.
 */
package com.valnorix.merchantclient.model;

import android.text.TextUtils;

import com.valnorix.gson.annotations.SerializedName;

public class LoginResponse
{
    public final class LoginUser
    {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("nickname")
        public String nickname;
    }

    @SerializedName("error")
    public String error;
    @SerializedName("user")
    public LoginUser user;
    @SerializedName("error_code")
    public int errorCode;


    /**
     * Maps the server error code to a message for the user.
     */
    public final String getErrorMessage()
    {
        // Works from the error string, not errorCode: three known codes get fixed messages, an
        // empty or null error gets a generic fallback, and any other text is returned as it is.
        if("invalid_username_password".equals(error))
            return "\u7528\u6237\u540d\u6216\u5BC6\u7801\u6709\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165";
        if("invalid_mobile_password".equals(error))
            return "\u624B\u673A\u53F7\u6216\u5BC6\u7801\u6709\u8BEF\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165";
        if("permission_denied".equals(error))
            return "\u4F60\u7684\u8D26\u53F7\u5B58\u5728\u5F02\u5E38\u884C\u4E3A\uFF0C\u8BF7\u767B\u5F55\u7F51\u7AD9\u67E5\u770B";
        if(TextUtils.isEmpty(error))
            return "\u51FA\u9519\u5566\uFF01\u8BF7\u7A0D\u540E\u518D\u8BD5\u3002";
        else
            return error;
    }
}

/*
 * Gson shape of a user page: is_last and next_id steer paging, and datas lists each user's profile
 * fields.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.SerializedName;

import java.util.List;

public class UserDetailResponse
{
    /**
     * One user's profile, also used by service list items; inBlack, star and status arrive as
     * ints.
     */
    public static final class UserDetail
    {
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("icons")
        public List<ImageInfo> icons;
        @SerializedName("in_black")
        public int inBlack;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("star")
        public int star;
        @SerializedName("status")
        public int status;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("utype")
        public String userType;
    }


    public static final class UserPage
    {
        /**
         * is_last arrives as an int flag, not a boolean.
         */
        @SerializedName("is_last")
        public int isLast;
        @SerializedName("next_id")
        public int nextId;
        @SerializedName("datas")
        public List<UserDetail> datas;
    }


    @SerializedName("data")
    public UserPage data;
}

/*
 * Process-wide map of user info keyed by user id, filled from lists or single entries and read by
 * id.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.UserInfoData.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserCache {
    private static Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();

    /**
     * The list must not be null. Null entries are skipped, and an entry with an existing userId
     * replaces the earlier one.
     */
    public static void putAll(List<UserInfo> userInfos) {
        for (UserInfo uinfo : userInfos) {
            put(uinfo);
        }
    }

    public static void put(UserInfo userInfo) {
        if (userInfo != null) {
            userMap.put(userInfo.userId, userInfo);
        }
    }

    public static UserInfo get(String key) {
        return userMap.get(key);
    }
}

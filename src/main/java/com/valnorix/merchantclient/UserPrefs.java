/*
 * Reads and writes the user's session and profile values in the private valnorix_settings
 * preferences file, keeping a static copy of each value it touches. Setters update the static
 * field first and then commit synchronously. Getters differ in caching: the access token and
 * nickname are re-read from storage on every call, while the user id is read only while its cached
 * field is null. isLoggedIn treats any non-empty user id as logged in.
 */
package com.valnorix.merchantclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class UserPrefs {
    public static String accessToken = null;
    private static String nickname = null;
    public static String userId = null;
    private static String birthday = null;
    private static String avatar = null;
    public static int pageSize = 10;
    public static int retryCount = 10;
    private static String pendingValue = null;
    private static String defaultAccessToken = null;
    private static String REVIEW_TIME_KEY = "reviewtime";

    public static String getAccessToken(Context context) {
        if (null != context) {
            SharedPreferences prefs = context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE);
            // With a null context the last cached token is returned unchanged; a missing key
            // yields defaultAccessToken, which this class never assigns, so null.
            accessToken = prefs.getString("accesstoken", defaultAccessToken);
        }
        return accessToken;
    }
    
    public static void setAccessToken(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE);
        accessToken = value;
        prefs.edit().putString("accesstoken", accessToken).commit();
    }

    public static String getNickname(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE);
        nickname = prefs.getString("nickname", null);
        return nickname;
    }

    public static void setNickname(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE);
        nickname = value;
        prefs.edit().putString("nickname", nickname).commit();
    }

    public static String getUserId(Context context) {
        // Once set, even to an empty string, the cached id is returned without reading storage, so
        // a userid written through putPreference is not seen here.
        if (null == userId) {
            SharedPreferences prefs = context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE);
            userId = prefs.getString("userid", null);
        }
        return userId;
    }
    
    public static void setUserId(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE);
        userId = value;
        prefs.edit().putString("userid", userId).commit();
        // lastuid keeps the previous id when the new value is null, but an empty string overwrites
        // it.
        if (null != userId) {
        prefs.edit().putString("lastuid", userId).commit();
        }
    }

    public static void setBirthday(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE);
        birthday = value;
        prefs.edit().putString("birthday", birthday).commit();
    }
    
    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(UserPrefs.getUserId(context));
    }

    public static void setAvatar(Context context,
            String value) {
        SharedPreferences prefs = context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE);
        avatar = value;
        prefs.edit().putString("avatar", avatar).commit();
    }

    /**
     * Generic access to the same file; getPreference returns null for a missing key, which is how
     * PushService treats an unset notifity preference as enabled.
     */
    public static void putPreference(Context context, String key, String value) {
        context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getPreference(Context context, String key) {
        return context.getSharedPreferences("valnorix_settings", Context.MODE_PRIVATE).getString(key, null);
    }
}

/*
 * Gson shape of a version check: the info sits two levels down, under data and then data again,
 * holding the latest version code, its download URL, an update message and a shop page URL.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.SerializedName;

public class VersionResponse
{

    public static final class VersionInfo
    {
        @SerializedName("android_latest_version_url")
        public String latestVersionUrl;
        @SerializedName("shop_wap_page_url")
        public String shopWapPageUrl;
        @SerializedName("android_versioncode")
        public int versionCode;
        @SerializedName("android_update_message")
        public String updateMessage;
    }


    public static final class VersionData
    {
        @SerializedName("data")
        public VersionInfo info;
    }


    @SerializedName("data")
    public VersionData data;
}

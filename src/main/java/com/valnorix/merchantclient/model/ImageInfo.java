/*
 * Gson shape of one image: its URL and its pixel width and height.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.SerializedName;

public final class ImageInfo
{

    @SerializedName("img_url")
    public String url;
    @SerializedName("img_width")
    public int width;
    @SerializedName("img_height")
    public int height;
}

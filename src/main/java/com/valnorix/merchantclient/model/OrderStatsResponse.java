package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.SerializedName;

public class OrderStatsResponse
{

    public static final class OrderStats
    {
        /**
         * public is a Java keyword, so the JSON key maps to publicFlag.
         */
        @SerializedName("public")
        public int publicFlag;
        @SerializedName("service")
        public int service;
        @SerializedName("orders")
        public int orders;
    }


    @SerializedName("error_code")
    public int errorCode;
    @SerializedName("data")
    public OrderStats data;
}

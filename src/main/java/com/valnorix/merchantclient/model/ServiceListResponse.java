/*
 * Gson shape of a paged service list: each item carries an api string, a name and a total, plus
 * users and request info, with next_id for the following page.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.Expose;
import com.valnorix.gson.annotations.SerializedName;
import com.valnorix.merchantclient.http.HttpUtil;

import java.util.List;

public class ServiceListResponse
{
    public static final class ServiceListData
    {

        public static final class ServiceItem
        {

            /**
             * users and info carry no SerializedName, so Gson matches their JSON keys by field
             * name.
             */
            @Expose
            public List<UserDetailResponse.UserDetail> users;
            public HttpUtil.RequestConfig info;
            @SerializedName("api")
            public String api;
            @SerializedName("name")
            public String name;
            @SerializedName("total")
            public int total;
        }


        @SerializedName("datas")
        public List<ServiceItem> datas;
        @SerializedName("next_id")
        public int nextId;
    }


    @SerializedName("data")
    public ServiceListData data;
}

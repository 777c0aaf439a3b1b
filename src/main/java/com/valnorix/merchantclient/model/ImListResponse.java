/*
 * Gson shape of a chat list page: the data object holds the row items and next_id, the cursor for
 * the following page.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.Expose;
import com.valnorix.gson.annotations.SerializedName;
import com.valnorix.merchantclient.im.ImListModel;

import java.util.List;

public class ImListResponse
{

    public static final class ImListData
    {

        public static final class ImListItem extends ImListModel.ImModelItem
        {

            @Expose
            public boolean enabled;
            @SerializedName("blacker")
            public String blacker;
            /** Section header shown over the row; empty for none. */
            @Expose
            public String groupName;

            /**
             * Rows start enabled; Gson uses this no-arg constructor, so the value holds unless the
             * JSON has an enabled key.
             */
            public ImListItem()
            {
                enabled = true;
            }
        }


        @SerializedName("next_id")
        public int nextId;
        @SerializedName("datas")
        public List<ImListItem> items;
    }


    @SerializedName("data")
    public ImListData data;
}

/*
 * Gson shape of a label list reply: an error code, a message and the labels themselves as chat
 * list label objects.
 */
package com.valnorix.merchantclient.model;

import com.valnorix.gson.annotations.SerializedName;
import com.valnorix.merchantclient.im.ImListModel;

import java.util.ArrayList;

public class ImLabelsResponse
{

    @SerializedName("error_code")
    public int errorCode;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public ArrayList<ImListModel.ImModelItem.Label> data;
}

/*
 * Deserialization model for a list payload under the data key, where each item carries user,
 * avatar, last-message, timestamp, label and count fields. Items order newest first through
 * compareTo, and Label is Parcelable but writes only its text.
 */
package com.valnorix.merchantclient.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnorix.gson.annotations.Expose;
import com.valnorix.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ImListModel {
    @SerializedName("data")
    public List<ImModelItem> items;

    public static class ImModelItem implements Comparable{
    	@SerializedName("uid")
        public String userId;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("avatar_b")
        public String avatarBig;
        @SerializedName("msg")
        public String lastMessage;
        @SerializedName("timestamp")
        public long timestamp;
        @SerializedName("utype")
        public String userType;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("star")
        public int star;
        @SerializedName("order")
        public String order;
        @SerializedName("remark")
        public Remark remark;
        @SerializedName("labels")
        public ArrayList<Label> labels;
        @SerializedName("status")
        public int status = -1;
        @SerializedName("msg_num")
        public int msgNum;
        @Expose
        public String extra;
        @SerializedName("in_black")
        public int inBlack;

        /**
         * Sorts descending by timestamp: 200 against 100 returns -1, so sorting puts 200 first.
         * The raw Comparable cast throws ClassCastException for any other type.
         */
        @Override
        public int compareTo(Object other) {
            ImModelItem o = (ImModelItem) other;
            if (this.timestamp > o.timestamp) {
                return -1;
            } else if (this.timestamp == o.timestamp) {
                return 0;
            }
            return 1;
        }
        
        /**
         * Uses the big avatar when avatar is null or empty.
         */
        public final String getAvatarUrl() {
            return TextUtils.isEmpty(avatar) ? avatarBig : avatar;
        }
        
        public static final class Remark {
        	@SerializedName("remark")
            public String text;
        }
        
        public static class Label implements Parcelable {
        	@SerializedName("label")
            public String labelText;
            public boolean selected;
            
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Only labelText is written; selected is left out of the parcel.
                dest.writeString(labelText);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Parcelable.Creator<Label> CREATOR = new LabelCreator();
        }
    }
}

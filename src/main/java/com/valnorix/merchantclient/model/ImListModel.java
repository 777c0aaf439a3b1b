/*
 * JSON-mapped response for a list of chat contacts: each @JsonKey ties a field to its response
 * key, with the items under "data" and a numeric "error_code". Items compare by timestamp with the
 * newest first, so sorting a list puts recent entries at the top. Labels can be written to and
 * read from a Parcel.
 */
package com.valnorix.merchantclient.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valnorix.json.annotation.Ignore;
import com.valnorix.json.annotation.JsonKey;

import java.util.ArrayList;
import java.util.List;

public class ImListModel {

	@JsonKey(name = "data")
	public List<ImModelItem> items;

	@JsonKey(name = "error_code")
	public int errorCode;

	public static class ImModelItem implements Comparable{

		@JsonKey(name = "uid")
		public String uid;
		@JsonKey(name = "nickname")
		public String nickname;
		@JsonKey(name = "avatar")
		public String avatar;
		@JsonKey(name = "avatar_b")
		public String avatarLarge;
		/**
		 * -1 is the value the field keeps when no status is assigned.
		 */
		@JsonKey(name = "status")
		public int status = -1;
		@JsonKey(name = "msg")
		public String message;
		@JsonKey(name = "timestamp")
		public long timestamp;
		@JsonKey(name = "msg_num")
		public int msgNum;
		@JsonKey(name = "in_black")
		public int inBlack;
		@Ignore
		public String key;
		@JsonKey(name = "star")
		public int star;
		@JsonKey(name = "utype")
		public String userType;
		@JsonKey(name = "order")
		public String order;
		@JsonKey(name = "rcv_msg")
		public int receiveMsg;
		@JsonKey(name = "remark")
		public RemarkInfo remarkInfo;
		@JsonKey(name = "labels")
		public ArrayList<Label> labels;
		
		public static class RemarkInfo{
			@JsonKey(name = "remark")
			public String text;
			
		}
		
		/**
		 * Only labelText goes through the Parcel, so a label read back always has selected false.
		 */
		public static class Label implements Parcelable{
			 @JsonKey(name = "label")
			 public String labelText;
			 
			 public boolean selected;
			 
			 public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>(){

				// Reads the single string in the same order writeToParcel wrote it.
				public Label createFromParcel(Parcel source) {
					Label label = new Label();
					label.labelText = source.readString();
					return label;
				}

				public Label[] newArray(int size) {
					return new Label[size];
				}
				 
			 };
			 
			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(labelText);
			}
		}
		
		@Override
		public int compareTo(Object another) {
			// The argument is cast to ImModelItem, so any other type throws ClassCastException.
			return compareTimestamp((ImModelItem) another);
		}

		public String getAvatarUrl(){
			// Falls back to avatarLarge when avatar is null or empty, and returns null if both are
			// missing.
			return TextUtils.isEmpty(avatar) ? avatarLarge : avatar;
		}

		// newer items sort first
		public int compareTimestamp(ImModelItem another) {
			// Compares explicitly instead of subtracting, since a difference of two longs can
			// overflow when cast to int; for example, timestamps 200 against 100 give -1, so 200
			// sorts first.
			return (this.timestamp > another.timestamp) ? -1 : (
					(this.timestamp == another.timestamp) ? 0 : 1);
		}
		
	}

}

/*
 * Gson target for the reply to an HTTP message send. SendResultCallback treats code 0 as success
 * and shows msg when the code is 100.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.gson.annotations.SerializedName;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.ChatMessage;

import java.util.List;

public class ChatResponse {
	@SerializedName("data")
	public List<ChatMessage> data;
	@SerializedName("status")
	public int status;
	@SerializedName("status_des")
	public String statusDes;
	@SerializedName("code")
	public int code;
	@SerializedName("msg")
	public String msg;
}

/*
 * Captures the generic type List<Reply> so Gson can read the saved reply list.
 */
package com.valnorix.merchantclient.adapter;

import com.valnorix.gson.reflect.TypeToken;
import com.valnorix.merchantclient.model.ReplyListResponse.Reply;

import java.util.List;

final class QuickReplyListType extends TypeToken<List<Reply>> {

}

/*
 * Loads the quick reply list for QuickReplyFragment. When the reply holds at least one entry, it
 * gives the entries to the adapter and persists them through QuickReplyAdapter.saveQuickReplies.
 */
package com.valnorix.merchantclient.fragment;

import android.text.TextUtils;

import com.valnorix.merchantclient.adapter.QuickReplyAdapter;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.ReplyListResponse;

final class QuickReplyCallback
        extends HttpUtil.ResultListener {
    final QuickReplyFragment fragment;

    QuickReplyCallback(QuickReplyFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Failures are ignored, so the adapter keeps whatever replies it already had.
     */
    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
    }

    @Override
    public final void onSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
            ReplyListResponse response = this.fragment.gson.fromJsonWithNoException(result, ReplyListResponse.class);
            // An empty list is treated like a bad reply: the current replies stay and nothing is
            // saved.
            if ((response != null) && (response.data != null) && (response.data.datas != null) && (!response.data.datas.isEmpty())) {
                this.fragment.adapter.setReplies(response.data.datas);
                QuickReplyAdapter.saveQuickReplies();
            }
        }
    }
}

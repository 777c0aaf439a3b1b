package com.valnorix.merchantclient.fragment;

import android.text.TextUtils;

import com.valnorix.merchantclient.adapter.QuickReplyAdapter;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.ReplyListResponse;

/**
 * Replaces the quick replies with the server's list and saves them. Failures, empty bodies and
 * empty lists leave the current replies untouched.
 */
final class QuickReplyCallback
        extends HttpUtil.ResultListener {
    final QuickReplyFragment fragment;

    QuickReplyCallback(QuickReplyFragment paramQuickReplyFragment) {
        super();
        this.fragment = paramQuickReplyFragment;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException paramHttpException) {
    }

    @Override
    public final void onSuccess(String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            ReplyListResponse localReplyListResponse = this.fragment.gson.fromJsonWithNoException(paramString, ReplyListResponse.class);
            if ((localReplyListResponse != null) && (localReplyListResponse.data != null) && (localReplyListResponse.data.datas != null) && (!localReplyListResponse.data.datas.isEmpty())) {
                // Saving happens only after a non-empty list has been set.
                this.fragment.adapter.setReplies(localReplyListResponse.data.datas);
                QuickReplyAdapter.saveQuickReplies();
            }
        }
    }
}

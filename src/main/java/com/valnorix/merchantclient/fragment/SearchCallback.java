package com.valnorix.merchantclient.fragment;

import android.text.TextUtils;
import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.im.ImListModel;

/**
 * Result of an im/querys search: the users found fill the result list, which is then shown. The
 * request id is kept so the next search can cancel this one.
 */
final class SearchCallback extends HttpUtil.ResultListener {
    final SearchFragment fragment;
    long requestId;

    SearchCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart(long requestId) {
        fragment.lastRequestId = this.requestId = requestId;
    }

    @Override
    public final void onSuccess(String result) {
        // An earlier query that was answered before it could be cancelled, or one answered after
        // the panel was closed, is dropped.
        if (fragment.rootView == null || TextUtils.isEmpty(result) || requestId != fragment.lastRequestId
                || !fragment.isPanelVisible()) {
            return;
        }
        ImListModel model = fragment.gson.fromJsonWithNoException(result, ImListModel.class);
        fragment.adapter.setItems(model != null ? model.items : null);
        fragment.rootView.findViewById(R.id.search_result).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
    }
}

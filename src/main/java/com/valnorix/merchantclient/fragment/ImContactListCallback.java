/*
 * Handles one page of members for a single service group. The rows are appended to that group's
 * users list, which is cleared first on a refresh, and paging is tracked in the RequestConfig
 * passed in rather than in the fragment's pageState. When a parent callback is given, the result
 * is passed on to it instead of the adapter being redrawn here.
 */
package com.valnorix.merchantclient.fragment;

import android.text.TextUtils;

import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.ServiceListResponse;
import com.valnorix.merchantclient.model.UserDetailResponse;

import java.util.ArrayList;
import java.util.List;

final class ImContactListCallback extends HttpUtil.ResultListener {
    final ImContactFragment fragment;
    /**
     * Paging state for this group alone: offset, page, noMore and the load flags here do not touch
     * pageState.
     */
    final HttpUtil.RequestConfig state;
    final HttpUtil.ResultListener callback;
    final ServiceListResponse.ServiceListData.ServiceItem item;

    ImContactListCallback(ImContactFragment fragment, HttpUtil.RequestConfig state, HttpUtil.ResultListener callback, ServiceListResponse.ServiceListData.ServiceItem item) {
        super();
        this.fragment = fragment;
        this.state = state;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        // A failed refresh restores initialOffset, so the group reloads from its start.
        if (this.state.refreshing) {
            this.state.refreshing = false;
            this.state.offset = this.state.initialOffset;
        }
        this.state.loading = false;
        // With a parent callback the adapter is not notified here, and the parent decides when the
        // list redraws.
        if (this.callback == null)
            this.fragment.adapter.notifyDataSetChanged();
        if (this.callback != null)
            this.callback.onFailure(exception);
    }

    @Override
    public final void onSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
            UserDetailResponse response = this.fragment.gson.fromJsonWithNoException(result, UserDetailResponse.class);
            if ((response != null) && (response.data != null) && (response.data.datas != null)) {
                if (response.data.datas.isEmpty()) {
                    this.state.noMore = true;
                } else {
                    // users is cleared only when the refresh page has rows, so an empty refresh
                    // keeps the old members.
                    if ((this.state.refreshing) && (this.item.users != null))
                        this.item.users.clear();
                    // Offset grows by the page size, but a nonzero next_id replaces it. For example,
                    // 10 rows with next_id 35 give offset 35.
                    this.state.offset += response.data.datas.size();
                    if (response.data.nextId != 0)
                        this.state.offset = response.data.nextId;
                    this.state.page = (1 + this.state.page);
                    List<UserDetailResponse.UserDetail> users = response.data.datas;
                    if (users != null) {
                        if (this.item.users == null)
                            this.item.users = new ArrayList<>();
                        this.item.users.addAll(users);
                    }
                    // is_last == 1 ends paging even when this page had rows.
                    if (response.data.isLast == 1)
                        this.state.noMore = true;
                }
            } else {
                this.state.noMore = true;
            }
        }
        // These flags are cleared on every success path, even for an empty reply string, before
        // the parent is told.
        this.state.refreshing = false;
        this.state.loading = false;
        this.state.loadingMore = false;
        if (this.callback == null)
            this.fragment.adapter.notifyDataSetChanged();
        // The parent receives the raw reply string, which may be empty.
        if (this.callback != null)
            this.callback.onSuccess(result);
    }
}

/*
 * Handles the reply to a paged account list request for AccountFragment, working through the
 * fragment's shared pageState, adapter, footer and pull-to-refresh view. On success the parsed
 * items are appended to the adapter, which is cleared first when the request was a refresh, and
 * offset and page then advance. An empty or unparseable item list sets noMore and updates the
 * footer. Both outcomes end by clearing the loading flags, so another page can be requested.
 */
package com.valnorix.merchantclient.fragment;

import android.text.TextUtils;
import android.view.View;

import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.ImListResponse;
import com.valnorix.merchantclient.views.LoadingController;

final class AccountListCallback extends HttpUtil.ResultListener {
    final AccountFragment fragment;
    final LoadingController loadingView;

    AccountListCallback(AccountFragment fragment, LoadingController loadingView) {
        super();
        this.fragment = fragment;
        this.loadingView = loadingView;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        fragment.refreshView.stopRefreshing();
        // A failed refresh rolls offset back to initialOffset, so the next attempt starts again
        // from the first page.
        if (fragment.pageState.refreshing) {
            fragment.pageState.refreshing = false;
            fragment.pageState.offset = fragment.pageState.initialOffset;
        }
        // Only a failed load-more offers the retry control; a failed refresh just stops the
        // spinner.
        if (fragment.pageState.loadingMore)
            this.loadingView.showRetry();
        fragment.footerView.setVisibility(View.INVISIBLE);
        // loadingMore is not cleared here, so AccountScrollListener starts no new page; the retry
        // control's AccountLoadMoreCallback does.
        fragment.pageState.loading = false;
    }

    @Override
    public final void onSuccess(String result) {
        if (fragment.pageState.loadingMore)
            this.loadingView.hideLoading();
        if (!TextUtils.isEmpty(result)) {
            if ((fragment.pageState.refreshing) && (fragment.refreshView != null))
                fragment.refreshView.stopRefreshing();
            ImListResponse response = fragment.gson.fromJsonWithNoException(result, ImListResponse.class);
            if ((response != null) && (response.data != null) && (response.data.items != null)) {
                if (response.data.items.size() > 0) {
                    // The adapter is cleared only when the refresh page has rows, so a refresh
                    // that returns nothing keeps the old list.
                    if (fragment.pageState.refreshing) {
                        fragment.pageState.refreshing = false;
                        fragment.adapter.clear();
                    }
                    fragment.lastPage = response;
                    fragment.adapter.addItems(response.data.items);
                    // offset comes from the adapter count, not from the page size: a refresh with
                    // 20 rows gives 20, and a further 15-row page gives 35.
                    fragment.pageState.offset = fragment.adapter.getCount();
                    fragment.pageState.page = (1 + fragment.pageState.page);
                } else {
                    fragment.pageState.noMore = true;
                    AccountFragment.updateFooter(fragment);
                }
            } else {
                fragment.pageState.noMore = true;
                AccountFragment.updateFooter(fragment);
            }
        }
        // The list redraws on every success path, even when the reply string was empty.
        if (fragment.adapter != null)
            fragment.adapter.notifyDataSetChanged();
        fragment.pageState.loading = false;
        fragment.pageState.loadingMore = false;
    }
}

/*
 * Handles one page of the recent chat list for RecentChatFragment, with its paging tracked in
 * openRecentlyRequest. On success the page is passed to the adapter and offset follows the adapter
 * count. An empty, unparseable or last page sets noMore and hides the load-more footer, and
 * MainActivity's unread count is then refreshed. Both outcomes end by clearing the request's and
 * the adapter's loading flags.
 */
package com.valnorix.merchantclient.fragment;

import android.text.TextUtils;
import android.view.View;

import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.im.ImListResponse;
import com.valnorix.merchantclient.views.LoadingController;

final class RecentChatListCallback extends HttpUtil.ResultListener {
    final RecentChatFragment fragment;
    final LoadingController loadingView;

    RecentChatListCallback(RecentChatFragment fragment, LoadingController loadingView) {
        super();
        this.fragment = fragment;
        this.loadingView = loadingView;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        this.fragment.refreshView.stopRefreshing();
        // Only a failed load-more offers the retry control. A failed refresh resets offset to
        // initialOffset instead.
        if (this.fragment.openRecentlyRequest.loadingMore)
            this.loadingView.showRetry();
        if (this.fragment.openRecentlyRequest.refreshing) {
            this.fragment.openRecentlyRequest.refreshing = false;
            this.fragment.openRecentlyRequest.offset = this.fragment.openRecentlyRequest.initialOffset;
        }
        // The load-more footer is hidden on every failure.
        RecentChatFragment.showLoadMore(this.fragment, false);
        this.fragment.openRecentlyRequest.loading = false;
    }

    @Override
    public final void onSuccess(String result) {
        if (this.fragment.openRecentlyRequest.loadingMore)
            this.loadingView.hideLoading();
        if (!TextUtils.isEmpty(result)) {
            // On a refresh the adapter is cleared as soon as a non-empty reply arrives, before
            // parsing, so an unparseable refresh reply leaves the list empty.
            if (this.fragment.openRecentlyRequest.refreshing) {
                this.fragment.openRecentlyRequest.refreshing = false;
                if (this.fragment.adapter != null)
                    this.fragment.adapter.clearItems();
                if (this.fragment.refreshView != null)
                    this.fragment.refreshView.stopRefreshing();
            }
            ImListResponse response = this.fragment.gson.fromJsonWithNoException(result, ImListResponse.class);
            if ((response != null) && (response.page != null) && (response.page.users != null)) {
                if (response.page.users.size() > 0) {
                    if (this.fragment.adapter != null) {
                        // offset is read back from the adapter after setItems. For example, 20
                        // rows in the adapter give offset 20 for the next request.
                        this.fragment.adapter.setItems(response.page.users);
                        this.fragment.openRecentlyRequest.offset = this.fragment.adapter.getCount();
                    }
                } else {
                    this.fragment.openRecentlyRequest.noMore = true;
                    RecentChatFragment.showLoadMore(this.fragment, false);
                }
                // is_last == 1 ends paging even when this page had rows.
                if (response.page.isLast == 1) {
                    this.fragment.openRecentlyRequest.noMore = true;
                    RecentChatFragment.showLoadMore(this.fragment, false);
                }
            } else {
                this.fragment.openRecentlyRequest.noMore = true;
                RecentChatFragment.showLoadMore(this.fragment, false);
            }
        }
        // The list redraws on every success path, including an empty reply string.
        if (this.fragment.adapter != null)
            this.fragment.adapter.notifyDataSetChanged();
        // After the first load the list shows its first row below any header rows.
        if ((this.fragment.openRecentlyRequest.loadingMore) && (this.fragment.listView != null))
            this.fragment.listView.setSelection(this.fragment.listView.getHeaderViewsCount());
        // The unread count is taken from the adapter after this page has been applied.
        if ((this.fragment.getActivity() instanceof MainActivity)) {
            MainActivity mainActivity = (MainActivity) this.fragment.getActivity();
            if (this.fragment.adapter != null)
                mainActivity.setUnreadCount(this.fragment.adapter.getUnreadCount());
        }
        this.fragment.openRecentlyRequest.loading = false;
        this.fragment.openRecentlyRequest.loadingMore = false;
        // The adapter keeps its own loading flag, and it is cleared together with the request's
        // flags.
        if (this.fragment.adapter != null)
            this.fragment.adapter.loading = false;
    }
}

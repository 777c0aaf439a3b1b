/*
 * Handles one page of service groups for ImContactFragment and starts a member load through
 * loadGroup for each group on the page. Every group gets its own ImContactGroupLoadedCallback, and
 * all of them hold the same page list. Paging lives in the fragment's pageState. Its flags stay
 * set until a group load completes or ended clears them.
 */
package com.valnorix.merchantclient.fragment;

import android.text.TextUtils;

import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.ServiceListResponse;
import com.valnorix.merchantclient.views.LoadingController;

import java.util.List;

/**
 * Loads a page of service groups, then starts a member load for each group. The groups reach the
 * adapter only through ImContactGroupLoadedCallback.
 */
final class ImContactGroupsCallback extends HttpUtil.ResultListener {
    final ImContactFragment fragment;
    final LoadingController loadingView;
    /**
     * refresh is not read here; it is passed unchanged to loadGroup for every group.
     */
    final boolean refresh;

    ImContactGroupsCallback(ImContactFragment fragment, LoadingController loadingView, boolean refresh) {
        super();
        this.fragment = fragment;
        this.loadingView = loadingView;
        this.refresh = refresh;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        if (this.fragment.refreshView != null)
            this.fragment.refreshView.stopRefreshing();
        if (this.fragment.pageState.loadingMore)
            this.loadingView.showRetry();
        // A failed refresh restores initialOffset. A failed load-more keeps its offset and shows
        // the retry control instead.
        if (this.fragment.pageState.refreshing) {
            this.fragment.pageState.refreshing = false;
            this.fragment.pageState.offset = this.fragment.pageState.initialOffset;
        }
        this.fragment.pageState.loading = false;
    }

    @Override
    public final void onSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
            ServiceListResponse response = this.fragment.gson.fromJsonWithNoException(result, ServiceListResponse.class);
            if ((response != null) && (response.data != null) && (response.data.datas != null)) {
                if (!response.data.datas.isEmpty()) {
                    // offset grows by the group count, but a nonzero nextId replaces it. For
                    // example, 8 groups from offset 0 give 8, or 40 when nextId is 40.
                    this.fragment.pageState.offset += response.data.datas.size();
                    if (response.data.nextId != 0)
                        this.fragment.pageState.offset = response.data.nextId;
                    this.fragment.pageState.page = (1 + this.fragment.pageState.page);
                    List<ServiceListResponse.ServiceListData.ServiceItem> groups = response.data.datas;
                    // Load the members of every service group; each completion refreshes the list
                    for (int i = 0; i < groups.size(); i++) {
                        ServiceListResponse.ServiceListData.ServiceItem group = groups.get(i);
                        // Each callback receives the whole page list, so the group load that
                        // completes while the adapter is not loading sets every group at once.
                        this.fragment.loadGroup(this.refresh, group, new ImContactGroupLoadedCallback(this, groups));
                    }
                } else {
                    // An empty or unparseable page ends paging. No group callback runs, so the
                    // flags set for this request are cleared here.
                    this.fragment.pageState.noMore = true;
                    ended();
                }
            } else {
                this.fragment.pageState.noMore = true;
                ended();
            }
        } else {
            // An empty reply string ends the load without setting noMore, so a later request can
            // ask for the same page again.
            ended();
        }
    }

    /**
     * Shared end step. It hides the load-more view only when loadingMore was set, stops the
     * refresh view whenever one exists, and resets all three load flags together.
     */
    private void ended() {
        if (this.fragment.pageState.loadingMore)
            this.loadingView.hideLoading();
        if (this.fragment.refreshView != null)
            this.fragment.refreshView.stopRefreshing();
        this.fragment.pageState.refreshing = false;
        this.fragment.pageState.loading = false;
        this.fragment.pageState.loadingMore = false;
    }
}

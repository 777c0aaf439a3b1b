package com.valnorix.merchantclient.fragment;

import com.valnorix.merchantclient.http.HttpUtil;

import java.util.List;

/**
 * Completion of one group's member load during a contact groups load. It pushes the shared group list
 * to the adapter and clears the fragment's load flags.
 */
final class ImContactGroupLoadedCallback extends HttpUtil.ResultListener {
    final ImContactGroupsCallback parent;
    final List items;

    ImContactGroupLoadedCallback(ImContactGroupsCallback parent, List items) {
        super();
        this.parent = parent;
        this.items = items;
    }

    /**
     * A failed group ends the load as a success does: the groups show and the flags are cleared,
     * so the list and the failed group can load again.
     */
    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        onSuccess(null);
    }

    @Override
    public final void onSuccess(String result) {
        // Acts only while the adapter reports not ready; otherwise this completion has no effect.
        if (!this.parent.fragment.adapter.isLoading()) {
            if (this.parent.fragment.pageState.loadingMore)
                this.parent.loadingView.hideLoading();
            if ((this.parent.fragment.pageState.refreshing) && (this.parent.fragment.refreshView != null))
                this.parent.fragment.refreshView.stopRefreshing();
            this.parent.fragment.pageState.refreshing = false;
            this.parent.fragment.pageState.loading = false;
            this.parent.fragment.pageState.loadingMore = false;
            this.parent.fragment.adapter.setGroups(this.items);
            this.parent.fragment.adapter.notifyDataSetChanged();
        }
    }
}

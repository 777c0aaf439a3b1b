/*
 * Retry action for one group's member load. It calls loadGroup again with the refresh flag, group
 * item and parent callback captured when the retry was set up, so the retried result reaches the
 * same listener as before.
 */
package com.valnorix.merchantclient.fragment;

import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.ServiceListResponse;
import com.valnorix.merchantclient.views.LoadingController;

final class ImContactRefreshCallback implements LoadingController.RetryListener {
    final ImContactFragment fragment;
    final boolean refresh;
    final ServiceListResponse.ServiceListData.ServiceItem item;
    final HttpUtil.ResultListener callback;

    ImContactRefreshCallback(ImContactFragment fragment, boolean refresh, ServiceListResponse.ServiceListData.ServiceItem item, HttpUtil.ResultListener callback) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void onRetry() {
        this.fragment.loadGroup(this.refresh, this.item, this.callback);
    }
}

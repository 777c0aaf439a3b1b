/*
 * Retry action for the group list itself: it calls loadContacts with the refresh flag it was
 * created with, which restarts the groups request.
 */
package com.valnorix.merchantclient.fragment;

import com.valnorix.merchantclient.views.LoadingController;

final class ImContactReloadCallback implements LoadingController.RetryListener {
    final ImContactFragment fragment;
    final boolean refresh;

    ImContactReloadCallback(ImContactFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public final void onRetry() {
        this.fragment.loadContacts(this.refresh);
    }
}

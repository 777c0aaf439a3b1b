package com.valnorix.merchantclient.fragment;

import com.valnorix.merchantclient.views.LoadingController;

/**
 * Retry action that reruns loadContacts with the refresh flag captured when the request failed.
 */
final class ImContactReloadCallback implements LoadingController.RetryListener {
    final ImContactFragment fragment;
    final boolean refresh;

    ImContactReloadCallback(ImContactFragment paramImContactFragment, boolean paramBoolean) {
        this.fragment = paramImContactFragment;
        this.refresh = paramBoolean;
    }

    @Override
    public final void onRetry() {
        this.fragment.loadContacts(this.refresh);
    }
}

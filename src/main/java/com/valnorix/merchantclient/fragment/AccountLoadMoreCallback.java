/*
 * Retry action for a failed account load-more: it calls AccountFragment.loadPage again with the
 * offset unchanged.
 */
package com.valnorix.merchantclient.fragment;

import com.valnorix.merchantclient.views.LoadingController;

final class AccountLoadMoreCallback implements LoadingController.RetryListener {
    final AccountFragment fragment;

    AccountLoadMoreCallback(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRetry() {
        this.fragment.loadPage();
    }
}

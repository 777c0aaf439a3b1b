package com.valnorix.merchantclient.fragment;

import android.view.View;

import com.valnorix.merchantclient.views.LoadingController;

/**
 * Retry action for a failed page: hides the loading view, shows the page again, then reloads the owner's WebView.
 */
final class WebViewRetryCallback implements LoadingController.RetryListener {
    final WebViewFragment.PageClient client;
    final LoadingController loadingView;

    WebViewRetryCallback(WebViewFragment.PageClient client, LoadingController loadingView) {
        this.client = client;
        this.loadingView = loadingView;
    }

    @Override
    public final void onRetry() {
        this.loadingView.hideLoading();
        this.client.owner.webView.setVisibility(View.VISIBLE);
        this.client.owner.webView.reload();
    }
}

/*
 * Contract for a container that can show loading, retry and progress states, with a listener told
 * when a retry is requested.
 */
package com.valnorix.merchantclient.views;

public interface LoadingController {

    public void showLoading();
    public void hideLoading();
    public void showRetry();
    public void setRetryListener(final RetryListener retryListener);

    public void showProgress(String text);
    public void showProgressDefault();
    public void hideProgress();

    public static interface RetryListener {
        public void onRetry();
    }
}

/*
 * Retry hook for the always_push request on the push type screen, re-sending it with the same get
 * or set action that failed.
 */
package com.valnorix.merchantclient.activity;

import com.valnorix.merchantclient.views.LoadingController;

final class PushTypeRetryCallback implements LoadingController.RetryListener {
    final PushTypeSettingActivity activity;

    final String action;
    PushTypeRetryCallback(PushTypeSettingActivity _activity, String _action) {
        activity = _activity;
        action = _action;
    }

    @Override
    public final void onRetry() {
        activity.requestAlwaysPush(action);
    }

}

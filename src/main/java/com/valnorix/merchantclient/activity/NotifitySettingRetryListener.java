/*
 * Retry hook for the notification settings screen: it re-sends the no_disturb request with the
 * same get or set action that failed.
 */
package com.valnorix.merchantclient.activity;

import com.valnorix.merchantclient.views.LoadingController;

final class NotifitySettingRetryListener implements LoadingController.RetryListener {
    final String action;
    final NotifitySettingActivity activity;
    NotifitySettingRetryListener(final NotifitySettingActivity _activity, final String _action) {
        activity = _activity;
        action = _action;
    }

    @Override
    public final void onRetry() {
        activity.requestSettings(action);
    }

}

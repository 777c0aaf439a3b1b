/*
 * Retry hook for a failed settings get on the push type screen: it resubmits with the action and
 * the three flags stored in the response callback.
 */
package com.valnorix.merchantclient.activity;

import com.valnorix.merchantclient.views.LoadingController;

final class PushTypeRetryListener implements LoadingController.RetryListener {

    final PushTypeSettingResponseCallback handler;
    
    PushTypeRetryListener(final PushTypeSettingResponseCallback _handler) {
        handler = _handler;
    }
    
    @Override
    public final void onRetry() {
        handler.activity.submitSettings(handler.action, handler.service, handler.orders, handler.publicFlag);
    }

}

/*
 * Retry hook for the account settings loading view: tapping retry calls loadAccountInfo on the
 * activity again to reload the account data.
 */
package com.valnorix.merchantclient.activity;

import com.valnorix.merchantclient.views.LoadingController;

final class AccountSettingRetryListener implements LoadingController.RetryListener {

    final AccountSettingActivity settingActivity;

    AccountSettingRetryListener(AccountSettingActivity activity) {
        settingActivity = activity;
    }

    @Override
    public final void onRetry() {
        settingActivity.loadAccountInfo();
    }

}

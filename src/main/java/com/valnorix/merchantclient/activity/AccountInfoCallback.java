/*
 * Handles the reply to the account-info request of AccountSettingActivity: onSuccess parses the
 * body with the activity's gson into UserStatusResponse, stores it on the activity and hands it to
 * the static showAccountInfo, while onFailure goes straight to the retry view. The loading view is
 * shared with the activity, so this class is what ends its loading state.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;

import com.valnorix.merchantclient.model.UserStatusResponse;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;

/**
 * Loads the account info and shows it. A failed request, an empty body, a parse failure or a
 * nonzero errorCode all switch the loading view to retry.
 */
final class AccountInfoCallback extends ResultListener {
   final  AccountSettingActivity accountSettingActivity;

    final LoadingController loadingDialog;

    AccountInfoCallback(AccountSettingActivity activity,
            LoadingController dialog) {
        accountSettingActivity = activity;
        loadingDialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        loadingDialog.hideLoading();
        if (!TextUtils.isEmpty(result)) {
            // The parsed value is written to accountInfo before it is checked, so a reply with a
            // nonzero errorCode, or null after a parse failure, still replaces whatever the field
            // held.
            accountSettingActivity.accountInfo = accountSettingActivity.gson.fromJsonWithNoException(
                    result, UserStatusResponse.class);
            if (accountSettingActivity.accountInfo != null
                    && accountSettingActivity.accountInfo.errorCode == 0) {
                AccountSettingActivity.showAccountInfo(accountSettingActivity, accountSettingActivity.accountInfo);
            }
            else {
                loadingDialog.showRetry();
            }
        }
        else {
            loadingDialog.showRetry();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        // Unlike onSuccess, no hideLoading call comes first here; showRetry alone changes the
        // view.
        loadingDialog.showRetry();
    }
}

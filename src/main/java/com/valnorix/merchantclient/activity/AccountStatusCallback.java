/*
 * Handles the reply to an account-status update: it hides the progress view, reports a failed
 * update with a long toast, and closes AccountSettingActivity in every case, so the screen is left
 * whether or not the update went through.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.merchantclient.model.UserStatusResponse;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;

final class AccountStatusCallback extends ResultListener {
   final  AccountSettingActivity accountSettingActivity;

    final LoadingController loadingDialog;

    AccountStatusCallback(AccountSettingActivity activity,
            LoadingController dialog) {
        accountSettingActivity = activity;
        loadingDialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        loadingDialog.hideProgress();
        // An empty body counts as neither success nor failure: no toast is shown, and the activity
        // still finishes below.
        if (!TextUtils.isEmpty(result)) {
            UserStatusResponse status = accountSettingActivity.gson.fromJsonWithNoException(
                    result, UserStatusResponse.class);
            if (status == null || status.errorCode != 0) {
                // 更新失败
                Toast.makeText(accountSettingActivity.getApplicationContext(),
                        "更新状台失败", Toast.LENGTH_LONG).show();
            }
        }
        accountSettingActivity.finish();
    }

    @Override
    public void onFailure(HttpException e) {
        loadingDialog.hideProgress();
        // The toast uses the application context, so it can still be shown after finish has been
        // called on the activity.
        accountSettingActivity.finish();
        // 更新失败
        Toast.makeText(accountSettingActivity.getApplicationContext(),
                "更新状台失败", Toast.LENGTH_LONG).show();
    }
}

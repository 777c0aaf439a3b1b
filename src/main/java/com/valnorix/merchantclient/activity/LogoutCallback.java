/*
 * Handles the reply to the logout request from AccountSettingActivity. On success it starts a
 * background thread that clears WebView cookies and caches, broadcasts the user-logout action,
 * blanks the stored avatar, token, user id and birthday in UserPrefs, opens LoginActivity and
 * finishes the settings screen; on failure it calls connectDefault on the ImWebSocketClient
 * instance and reports the failure.
 */
package com.valnorix.merchantclient.activity;

import android.content.Intent;
import android.widget.Toast;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;

final class LogoutCallback extends ResultListener {
   final  AccountSettingActivity accountSettingActivity;

    final LoadingController loadingDialog;

    LogoutCallback(AccountSettingActivity activity,
            LoadingController dialog) {
        accountSettingActivity = activity;
        loadingDialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        // 清除webview的cache与cookie
        new Thread(new ClearWebCacheRunnable(this)).start();

        // The cleanup thread runs alongside the rest of this method, so the activity may already
        // be finishing while files are deleted.
        loadingDialog.hideProgress();
        Intent logoutIntent = new Intent("com.meilshuo.merchant.action.user_logout");
        accountSettingActivity.sendBroadcast(logoutIntent);
        UserPrefs.setAvatar(accountSettingActivity.getApplicationContext(), "");
        // Access token and user id are set to null, while avatar and birthday get empty strings.
        UserPrefs.setAccessToken(accountSettingActivity.getApplicationContext(),
                null);
        UserPrefs.setUserId(accountSettingActivity.getApplicationContext(), null);
        UserPrefs.setBirthday(accountSettingActivity.getApplicationContext(), "");
        Intent intent = new Intent(
                accountSettingActivity.getApplicationContext(),
                LoginActivity.class);
        accountSettingActivity.startActivity(intent);
        accountSettingActivity.finish();
    }

    @Override
    public void onFailure(HttpException e) {
        ImWebSocketClient.getInstance().connectDefault();
        loadingDialog.hideProgress();
        Toast.makeText(accountSettingActivity.getApplicationContext(),
                R.string.im_setting_logout_failed, Toast.LENGTH_SHORT).show();
    }
}

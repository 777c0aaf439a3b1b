/*
 * Receives the result of a login request for LoginActivity. On success, with a user in the parsed
 * LoginResponse, it saves the nickname and user id to UserPrefs, relaunches the launching intent
 * aimed at MainActivity, broadcasts a login action and finishes. A reply without a user shows an
 * invalid-credentials toast. Failures are split by status code: -1 gives a network hint, and
 * otherwise the error body is parsed and its own message is shown only when its errorCode is -1.
 */
package com.valnorix.merchantclient.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.LoginResponse;
import com.valnorix.merchantclient.views.LoadingController;

final class LoginCallback extends HttpUtil.ResultListener {

    final LoginActivity activity;
    final LoadingController loadingDialog;

    LoginCallback(LoginActivity activity, LoadingController loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onFailure(HttpUtil.HttpException ex) {
        loadingDialog.hideProgress();
        // When the status is not -1 and the error body is empty, no toast appears at all; only the
        // progress is hidden.
        if (ex.getStatusCode() == -1) {
            ToastHelper.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(ex.getErrorMessage())) {
            LoginResponse response = activity.gson.fromJsonWithNoException(ex.getErrorMessage(), LoginResponse.class);
            // Example: an error body parsed with errorCode -1 shows its own message, while any
            // other code, or a null parse result, shows the server-busy string.
            if (response != null && response.errorCode == -1) {
                ToastHelper.showToast(activity.getApplicationContext(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            } else {
                ToastHelper.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.serverbusy), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSuccess(String content) {
        loadingDialog.hideProgress();
        // An empty success body shows nothing and leaves the login screen open.
        if (!TextUtils.isEmpty(content)) {
            LoginResponse response = activity.gson.fromJsonWithNoException(content, LoginResponse.class);
            if (response != null && response.user != null) {
                UserPrefs.setNickname(activity.getApplicationContext(), response.user.nickname);
                UserPrefs.setUserId(activity.getApplicationContext(), response.user.userId);

                // Copying getIntent() keeps the extras and data the login screen was started with;
                // only the target component is swapped to MainActivity.
                Intent intent = new Intent(activity.getIntent());
                intent.setComponent(new ComponentName(activity, MainActivity.class));
                activity.startActivity(intent);
                activity.sendBroadcast(new Intent("com.meilshuo.merchant.action.user_login"));
                activity.finish();
            } else {
                ToastHelper.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_username_password), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

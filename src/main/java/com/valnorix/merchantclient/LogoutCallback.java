/*
 * Handles the result of the account/logout request by clearing the stored avatar, access token and
 * user id in UserPrefs; failure and success do identical work.
 */
package com.valnorix.merchantclient;

import android.content.Context;

import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.Logger;

final class LogoutCallback extends HttpUtil.ResultListener{
    final LoginStateReceiver receiver;
    final Context context;

    LogoutCallback(LoginStateReceiver receiver, Context context) {
        super();
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException error) {
        Logger.debug(LoginStateReceiver.TAG, "login error");
        UserPrefs.setAvatar(context, "");
        UserPrefs.setAccessToken(context, "");
        // An empty id makes UserPrefs.isLoggedIn false, and because it is not null, setUserId also
        // overwrites lastuid with the empty string.
        UserPrefs.setUserId(context, "");
    }

    @Override
    public final void onSuccess(String response) {
        Logger.debug(LoginStateReceiver.TAG, "login success");
        UserPrefs.setAvatar(context, "");
        UserPrefs.setAccessToken(context, "");
        UserPrefs.setUserId(context, "");
    }
}

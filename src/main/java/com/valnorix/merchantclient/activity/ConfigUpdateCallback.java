/*
 * Handles the app config response fetched for MainActivity. A non-empty body is parsed into a
 * VersionResponse, and a shop page url in it, when present, is stored in the activity's shopArgs.
 * If the server's version code is higher than the installed one, an update dialog appears, and
 * UpdateDialogCallback handles the user's choice. Failed requests and unusable bodies are ignored
 * without any message.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.dialog.ActionChoiceDialog;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.VersionResponse;
import com.valnorix.merchantclient.model.VersionResponse.VersionInfo;
import com.valnorix.merchantclient.util.Logger;

/**
 * 配置获取信息
 * */
final class ConfigUpdateCallback extends HttpUtil.ResultListener {

    final MainActivity mainActivity;

    ConfigUpdateCallback(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        // nothing to do
    }

    @Override
    public final void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            Logger.debug("appconfig", response);
            // The checks below cover a parse that yields null, as well as a body that has no data
            // or no info.
            VersionResponse result = mainActivity.gson.fromJsonWithNoException(response, VersionResponse.class);
            if (result != null && result.data != null && result.data.info != null) {
                VersionInfo versionInfo = result.data.info;
                if (!TextUtils.isEmpty(versionInfo.shopWapPageUrl)) {
                    mainActivity.shopArgs.putString("url", versionInfo.shopWapPageUrl);
                }
                // Only a strictly greater code prompts the user: server 12 against installed 11
                // shows the dialog, while 11 against 11 does not.
                if (versionInfo.versionCode > ValnorixApplication.versionCode) {
                    ActionChoiceDialog dialog = new ActionChoiceDialog(mainActivity, "版本更新",
                            versionInfo.updateMessage, mainActivity.getString(R.string.im_btn_sure), mainActivity.getString(R.string.im_btn_cancel),
                            new UpdateDialogCallback(this, versionInfo));
                    // The dialog cannot be dismissed by back or an outside touch, so the user must
                    // pick one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }

}

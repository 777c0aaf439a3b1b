/*
 * Handles the reply to both loading and changing the push setting, told apart by requestType:
 * "get" uses the loading view and its retry, any other value uses the progress view and a long
 * toast. On error_code 0 with data, always_push sets the activity's syncEnabled and initViews
 * redraws the screen.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.gson.JsonObject;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;

final class PushTypeSettingCallback extends ResultListener {
   final  PushTypeSettingActivity activity;

    /**
     * Only the exact string "get" selects the loading path; null or any other text is treated as
     * an update.
     */
    final String requestType;

    final  LoadingController loadingDialog;

    PushTypeSettingCallback(PushTypeSettingActivity activity, String requestType,
            LoadingController dialog) {
        this.activity = activity;
        this.requestType = requestType;
        this.loadingDialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        if("get".equals(requestType)) {
            loadingDialog.hideLoading();
        }
        else {
            loadingDialog.hideProgress();
        }
        // 结果解析
        if (!TextUtils.isEmpty(result)) {
            JsonObject jsonObject = activity.jsonParser.parse(result)
                    .getAsJsonObject();
            // A missing or nonzero error_code, or a missing data field, takes the failure branch
            // below.
            if (jsonObject.has("error_code")
                    && jsonObject.get("error_code").getAsInt() == 0
                    && jsonObject.has("data")) {
                jsonObject = (JsonObject) jsonObject.get("data");

                // Example: data {"always_push": 0} sets syncEnabled false, {"always_push": 2} sets
                // it true, and data without always_push keeps the previous value but still calls
                // initViews.
                if (jsonObject.has("always_push")) {
                    if (jsonObject.get("always_push").getAsInt() == 0) {
                        activity.syncEnabled = false;
                    }
                    else {
                        activity.syncEnabled = true;
                    }
                }

                activity.initViews();

            }
            else {
                if("get".equals(requestType)) {
                    loadingDialog.showRetry();
                }
                else {
                    Toast.makeText(activity.getApplicationContext(), "更新失败",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            if("get".equals(requestType)) {
                loadingDialog.showRetry();
            }
            else {
                Toast.makeText(activity.getApplicationContext(), "更新免失败",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFailure(HttpException e) {
        // For "get" the loading view goes straight to retry without hideLoading being called
        // first.
        if("get".equals(requestType)) {
            loadingDialog.showRetry();
        }
        else {
            loadingDialog.hideProgress();
            Toast.makeText(activity.getApplicationContext(), "更新失败",
                    Toast.LENGTH_LONG).show();
        }
    }
}

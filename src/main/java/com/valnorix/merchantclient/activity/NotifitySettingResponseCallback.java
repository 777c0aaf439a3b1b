/*
 * Handles both responses of the no_disturb request, with action telling a get from a set. Every
 * outcome first clears the loading or progress state. A failed get then offers retry, while a
 * failed set shows a toast and keeps the screen open. A good response updates the activity's
 * noDisturb and then either builds the views (get) or closes the screen (set).
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.gson.JsonObject;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.views.LoadingController;

final class NotifitySettingResponseCallback extends HttpUtil.ResultListener {

    final NotifitySettingActivity activity;
    final LoadingController loadingView;
    final String action;
    
    NotifitySettingResponseCallback(final NotifitySettingActivity _activity, final String _action,
            final LoadingController _view) {
        activity = _activity;
        action = _action;
        loadingView = _view;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        if ("get".equals(action)) {
            loadingView.showRetry();
        } else {
            loadingView.hideProgress();
            Toast.makeText(activity.getApplicationContext(), "更新免打扰失败",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onSuccess(String content) {
        if ("get".equals(action)) {
            loadingView.hideLoading();
        } else {
            loadingView.hideProgress();
        }
        if (TextUtils.isEmpty(content)) {
            if ("get".equals(action)) {
                loadingView.showRetry();
            } else {
                Toast.makeText(activity.getApplicationContext(), "更新免打扰失败",
                        Toast.LENGTH_LONG).show();
            }
            return;
        }
        JsonObject json = activity.jsonParser.parse(content).getAsJsonObject();
        // A body counts as failed unless error_code is present and equal to 0 and a data field is
        // present.
        if (!json.has("error_code") || json.get("error_code").getAsInt() != 0
                || !json.has("data")) {
            if ("get".equals(action)) {
                loadingView.showRetry();
            } else {
                Toast.makeText(activity.getApplicationContext(), "更新免打扰失败",
                        Toast.LENGTH_LONG).show();
            }
            return;
        }
        JsonObject data = (JsonObject) json.get("data");
        if (data.has("no_disturb")) {
            // 0 means off and any other number means on. For example, data {"no_disturb": 1} sets
            // noDisturb to true, while a data object without the key leaves it unchanged.
            int typeNum = data.get("no_disturb").getAsInt();
            if (typeNum == 0) {
                activity.noDisturb = false;
            } else {
                activity.noDisturb = true;
            }
        }
        if ("get".equals(action)) {
            activity.initViews();
        } else {
            activity.finish();
        }
    }
}

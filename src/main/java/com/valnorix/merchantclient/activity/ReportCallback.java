/*
 * Turns the server's reply to a report submission into a toast and, when the report is accepted,
 * closes the report screen. onSuccess parses the body into a JSON object; any parse problem counts
 * as no object, so the generic failure toast shows. onFailure shows that same failure toast for
 * transport errors.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.gson.JsonObject;
import com.valnorix.gson.JsonParser;
import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;

/**
 * Result of im/open_report: error_code 0 closes the report screen, anything else shows the
 * server's message (or a generic failure text) and keeps the form open.
 */
final class ReportCallback extends ResultListener {
    final ReportActivty reportActivity;

    ReportCallback(ReportActivty activity) {
        reportActivity = activity;
    }

    @Override
    public void onSuccess(String result) {
        // A blank body, or one that is not a JSON object, leaves jsonObject null. Parse errors and
        // getAsJsonObject on a non-object both throw RuntimeException subclasses, which are caught
        // here.
        JsonObject jsonObject = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                jsonObject = new JsonParser().parse(result).getAsJsonObject();
            } catch (RuntimeException e) {
                jsonObject = null;
            }
        }
        // error_code must be present and numerically zero. For example, {"error_code":0} toasts
        // and finishes the activity, while {"error_code":3,"message":"x"} shows "x" and keeps the
        // form open.
        if (jsonObject != null && jsonObject.has("error_code")
                && jsonObject.get("error_code").getAsInt() == 0) {
            ToastHelper.showToast(reportActivity.getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
            reportActivity.finish();
        } else if (jsonObject != null && jsonObject.has("message")) {
            ToastHelper.showToast(reportActivity.getApplicationContext(),
                    jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
        } else {
            ToastHelper.showToast(reportActivity.getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        ToastHelper.showToast(reportActivity.getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
    }
}

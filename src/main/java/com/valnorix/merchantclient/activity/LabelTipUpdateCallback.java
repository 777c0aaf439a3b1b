/*
 * Handles the server's reply to a label update started from LabelTipActivty. It hides the loading
 * controller and parses the body into ImLabelsResponse through the activity's gson. On errorCode 0
 * it stores the returned labels on the activity and finishes it with RESULT_OK and a "labels"
 * extra. Every other outcome leaves the activity open and shows a long toast, using the server's
 * message when one is present.
 */
package com.valnorix.merchantclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.ImLabelsResponse;
import com.valnorix.merchantclient.views.LoadingController;

final class LabelTipUpdateCallback extends HttpUtil.ResultListener {

    final LabelTipActivty activity;
    final LoadingController loadingDialog;

    LabelTipUpdateCallback(LabelTipActivty activity, LoadingController loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onFailure(HttpUtil.HttpException ex) {
        loadingDialog.hideProgress();
        Toast.makeText(activity.getApplicationContext(), R.string.im_labeltip_update_failed, Toast.LENGTH_LONG).show();
    }
    @Override
    public void onSuccess(String content) {
        loadingDialog.hideProgress();
        if(!TextUtils.isEmpty(content)) {
            ImLabelsResponse response = activity.gson.fromJsonWithNoException(content, ImLabelsResponse.class);
            if(response != null && response.errorCode == 0) {
                // The labels are stored on the activity before being put in the result intent, so
                // the intent carries the server's list rather than the earlier one.
                activity.allLabels = response.data;
                Intent intent = new Intent();
                intent.putExtra("labels", activity.allLabels);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {

                // A null response and a response with an empty message both fall back to the
                // generic update-failed string.
                String errorMsg = response != null ? response.message : null;
                if(TextUtils.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(R.string.im_labeltip_update_failed);
                }
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        } else {
            // An empty success body is treated like a failed update, not like success.
            Toast.makeText(activity.getApplicationContext(), R.string.im_labeltip_update_failed, Toast.LENGTH_LONG).show();
        }
    }
}

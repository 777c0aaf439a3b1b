/*
 * Handles the reply to saving a contact's remark from ContactDetailActivity: on error_code 0 the
 * activity finishes, otherwise a short toast shows the server's message or the generic
 * remark-failure string. The progress view is hidden first on every path.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.gson.JsonObject;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;

final class RemarkSaveCallback extends ResultListener {
   final  ContactDetailActivity contactDetailActivity;

    final LoadingController loadingDialog;

    RemarkSaveCallback(ContactDetailActivity activity,
            LoadingController dialog) {
        contactDetailActivity = activity;
        loadingDialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        loadingDialog.hideProgress();
        if (!TextUtils.isEmpty(result)) {
            JsonObject jsonObject = contactDetailActivity.jsonParser.parse(result)
                    .getAsJsonObject();
            if (jsonObject != null) {
                // error_code must be present and equal 0; a reply without the field counts as a
                // failure.
                if (jsonObject.has("error_code")
                        && jsonObject.get("error_code").getAsInt() == 0) {
                    // finished
                    contactDetailActivity.finish();
                }
                else {
                    // A message sent by the server takes precedence over the local failure string.
                    if (jsonObject.has("message")) {
                        String message = jsonObject.get("message")
                                .getAsString();
                        Toast.makeText(contactDetailActivity.getApplicationContext(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(contactDetailActivity.getApplicationContext(),
                                R.string.im_contactdetail_remark_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else {
            // An empty body gets the same generic string as a failed request, since neither
            // carries a server message.
            Toast.makeText(contactDetailActivity.getApplicationContext(),
                    R.string.im_contactdetail_remark_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        loadingDialog.hideProgress();
        Toast.makeText(contactDetailActivity.getApplicationContext(),
                R.string.im_contactdetail_remark_failed,
                Toast.LENGTH_SHORT).show();
    }
}

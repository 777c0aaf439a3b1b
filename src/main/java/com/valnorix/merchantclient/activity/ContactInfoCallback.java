/*
 * Handles the reply to the contact-info request of ContactDetailActivity: the body is parsed into
 * an ImListModel, and its first item becomes the activity's contactItem and is passed to the
 * static showContactInfo. A failed request, an empty body, a parse failure or an empty item list
 * all switch the loading view to retry.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;

import com.valnorix.merchantclient.im.ImListModel;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;

final class ContactInfoCallback extends ResultListener {
    final ContactDetailActivity contactDetailActivity;

    final LoadingController loadingDialog;

    ContactInfoCallback(ContactDetailActivity activity,
            LoadingController dialog) {
        contactDetailActivity = activity;
        loadingDialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        loadingDialog.hideLoading();
        if (!TextUtils.isEmpty(result)) {
            ImListModel list = contactDetailActivity.gson.fromJsonWithNoException(result,
                    ImListModel.class);
            if (list != null && list.items != null && !list.items.isEmpty()) {
                // Only the first item is used; any further items in the list are ignored.
                contactDetailActivity.contactItem = list.items.get(0);
                ContactDetailActivity.showContactInfo(contactDetailActivity, contactDetailActivity.contactItem);
            }
            else {
                loadingDialog.showRetry();
            }
        }
        else {
            loadingDialog.showRetry();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        // No hideLoading here; showRetry alone updates the view.
        loadingDialog.showRetry();
    }
}

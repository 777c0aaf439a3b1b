/*
 * Handles the reply to a star toggle sent from ContactDetailActivity. On error_code 0 the star
 * button takes the opposite of starred, its text is set to match and the contact list is reloaded
 * through ImContactFragment.reloadAll; unlike the blacklist reply, no result Intent is set. Any
 * other outcome shows a short toast with the server's message or the generic star-failure string.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.gson.JsonObject;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.fragment.ImContactFragment;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.TextView;

final class StarContactCallback extends ResultListener {
    final ContactDetailActivity contactDetailActivity;

    final LoadingController loadingDialog;

    final TextView starButton;

    final boolean starred;

    /**
     * wasStarred holds the starred state at the moment the request was sent.
     */
    StarContactCallback(ContactDetailActivity activity,
            LoadingController dialog, TextView button,
            boolean wasStarred) {
        contactDetailActivity = activity;
        loadingDialog = dialog;
        starButton = button;
        starred = wasStarred;
    }

    @Override
    public void onSuccess(String result) {
        loadingDialog.hideProgress();
        if (!TextUtils.isEmpty(result)) {
            JsonObject jsonObject = contactDetailActivity.jsonParser.parse(result)
                    .getAsJsonObject();
            if (jsonObject != null) {
                if (jsonObject.has("error_code")
                        && jsonObject.get("error_code").getAsInt() == 0) {
                    // Worked case: starred true means the contact was just unstarred, so the
                    // button is deselected and shows im_contactdetail_star1; starred false selects
                    // it and shows im_contactdetail_star2.
                    starButton.setSelected(!starred);
                    if (starred) {
                        starButton.setText(R.string.im_contactdetail_star1);
                    }
                    else {
                        starButton.setText(R.string.im_contactdetail_star2);
                    }

                    // 刷新聊天列表
                    ImContactFragment.reloadAll();
                }
                else {
                    // Reached when error_code is missing or nonzero.
                    if (jsonObject.has("message")) {
                        String message = jsonObject.get("message")
                                .getAsString();
                        Toast.makeText(contactDetailActivity.getApplicationContext(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(contactDetailActivity.getApplicationContext(),
                                R.string.im_contactdetail_star_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else {
            // An empty body gets the same generic failure toast as a failed request.
            Toast.makeText(contactDetailActivity.getApplicationContext(),
                    R.string.im_contactdetail_star_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        loadingDialog.hideProgress();
        Toast.makeText(contactDetailActivity.getApplicationContext(),
                R.string.im_contactdetail_star_failed,
                Toast.LENGTH_SHORT).show();
    }
}

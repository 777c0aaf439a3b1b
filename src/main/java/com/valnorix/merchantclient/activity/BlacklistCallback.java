/*
 * Handles the reply to a blacklist toggle sent from ContactDetailActivity. The blacklisted flag
 * holds the state before the request, so on error_code 0 every change is derived from its
 * opposite: the button's selected state and text, the result Intent for the caller, the list
 * refreshes, and whether chatting is allowed. Any other reply ends in a short toast, using the
 * server's message when one is present.
 */
package com.valnorix.merchantclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.gson.JsonObject;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.fragment.ImContactFragment;
import com.valnorix.merchantclient.fragment.RecentChatFragment;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.TextView;

final class BlacklistCallback extends ResultListener {
   final  ContactDetailActivity contactDetailActivity;

    final LoadingController loadingDialog;

    final TextView blacklistButton;

    /**
     * State the contact had when the request was sent, not the state after it succeeds.
     */
    final boolean blacklisted;

    BlacklistCallback(ContactDetailActivity activity,
            LoadingController dialog, TextView button,
            boolean isBlock) {
        contactDetailActivity = activity;
        loadingDialog = dialog;
        blacklistButton = button;
        blacklisted = isBlock;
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
                    // Worked case: blacklisted false means the contact was just blocked, so the
                    // button becomes selected, shows im_contactdetail_black2, and the chat button
                    // below is disabled; blacklisted true gives the reverse.
                    blacklistButton.setSelected(!blacklisted);
                    if (blacklisted) {
                        blacklistButton.setText(R.string.im_contactdetail_black1);
                    }
                    else {
                        blacklistButton.setText(R.string.im_contactdetail_black2);
                    }

                    // The status extra is read back from the activity's blackButton with
                    // isSelected, so this call has to stay after the setSelected call above for
                    // the caller to see the new state next to the contact's toId.
                    contactDetailActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("uid", contactDetailActivity.toId)
                            .putExtra("status", contactDetailActivity.blackButton.isSelected()));

                    // 刷新聊天列表
                    ImContactFragment.refreshAll();
                    RecentChatFragment.setNotifyState(contactDetailActivity.blackButton.isSelected(), contactDetailActivity.toId);
                    // Enabled equals the old blacklisted flag: chatting becomes possible only
                    // after a contact is taken off the blacklist.
                    contactDetailActivity.findViewById(R.id.contactdetail_chat).setEnabled(blacklisted);
                }
                else {
                    if (jsonObject.has("message")) {
                        String message = jsonObject.get("message")
                                .getAsString();
                        Toast.makeText(contactDetailActivity.getApplicationContext(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(contactDetailActivity.getApplicationContext(),
                                R.string.im_contactdetail_black_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else {
            Toast.makeText(contactDetailActivity.getApplicationContext(),
                    R.string.im_contactdetail_black_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        loadingDialog.hideProgress();
        Toast.makeText(contactDetailActivity.getApplicationContext(),
                R.string.im_contactdetail_black_failed,
                Toast.LENGTH_SHORT).show();
    }
}

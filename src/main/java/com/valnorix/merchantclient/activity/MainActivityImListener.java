/*
 * Reacts to IM events on behalf of MainActivity. Unread counts drive the tab badge. A kick-out
 * broadcasts a logout, wipes the stored avatar, token and user id, then shows a blocking dialog
 * whose buttons LogoutDialogCallback handles.
 */
package com.valnorix.merchantclient.activity;

import android.content.Intent;
import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.dialog.ActionChoiceDialog;
import com.valnorix.merchantclient.im.ImEmptyListener;

/**
 * im监听回调
 * */
final class MainActivityImListener extends ImEmptyListener {

    final MainActivity mainActivity;
    /**
     * Kept so that a repeated kick, while the dialog is still showing, does not stack a second
     * dialog.
     */
    ActionChoiceDialog logoutDialog;

    MainActivityImListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onUnreadCountChanged(int count) {
        // Badge rules: above 99 shows N, 1 to 99 shows the number, and zero or below hides it. For
        // example, 150 gives N and 7 gives 7.
        if (count > 99) {
            mainActivity.unreadView.setVisibility(View.VISIBLE);
            mainActivity.unreadView.setText("N");
        } else if (count > 0) {
            mainActivity.unreadView.setVisibility(View.VISIBLE);
            mainActivity.unreadView.setText(String.valueOf(count));
        } else {
            mainActivity.unreadView.setVisibility(View.GONE);
            mainActivity.unreadView.setText("");
        }
    }

    // 被踢出时发出全局登出广播
    @Override
    public final void onKicked(boolean isSwitchingLogin, String kickMessageTitle, String kickMessageInfo) {
        Intent intent = new Intent("com.meilshuo.merchant.action.user_logout");
        intent.putExtra("kickout", true);

        mainActivity.sendBroadcast(intent);
        UserPrefs.setAvatar(mainActivity, "");
        UserPrefs.setAccessToken(mainActivity, "");
        UserPrefs.setUserId(mainActivity, "");
        if (logoutDialog == null || !logoutDialog.isShowing()) {
            // The dialog gets an empty second button label and cannot be dismissed by back or an
            // outside touch, so the user must press the acknowledge button.
            logoutDialog = new ActionChoiceDialog(mainActivity, kickMessageTitle, kickMessageInfo,
                    mainActivity.getString(R.string.im_known), "", new LogoutDialogCallback(this));
            logoutDialog.setCancelable(false);
            logoutDialog.show();
        }

    }
}

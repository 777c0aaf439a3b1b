/*
 * Handles the dialog shown after the account is kicked offline: either button opens LoginActivity
 * and closes MainActivity, so the user cannot stay on the main screen once the credentials are
 * cleared.
 */
package com.valnorix.merchantclient.activity;

import android.content.Intent;

import com.valnorix.merchantclient.dialog.ActionChoiceDialog;

final class LogoutDialogCallback implements ActionChoiceDialog.OnChoiceListener {

    final MainActivityImListener logoutHandler;

    LogoutDialogCallback(MainActivityImListener listener) {
        logoutHandler = listener;
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent(logoutHandler.mainActivity, LoginActivity.class);
        logoutHandler.mainActivity.startActivity(intent);
        // Finishing keeps MainActivity out of the back stack behind the login screen.
        logoutHandler.mainActivity.finish();
    }

    @Override
    public final void onCancel() {
        // 直接跳转到登陆界面
        Intent intent = new Intent(logoutHandler.mainActivity, LoginActivity.class);
        logoutHandler.mainActivity.startActivity(intent);
        logoutHandler.mainActivity.finish();
    }

}

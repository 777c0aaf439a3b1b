/*
 * Connects the confirm choice of an ActionChoiceDialog to AccountSettingActivity.logout for the
 * activity it was built with; cancelling does nothing.
 */
package com.valnorix.merchantclient.activity;

import com.valnorix.merchantclient.dialog.ActionChoiceDialog;

final class AccountSettingDialogListener implements ActionChoiceDialog.OnChoiceListener {
   final  AccountSettingActivity accountSettingActivity;

    AccountSettingDialogListener(AccountSettingActivity activity) {
        accountSettingActivity = activity;
    }

    /**
     * An empty body, so cancelling leaves the account untouched.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        AccountSettingActivity.logout(accountSettingActivity);
    }
}

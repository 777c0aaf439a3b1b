/*
 * Handles the update dialog raised by ConfigUpdateCallback: confirming opens the latest version
 * url with a VIEW intent from MainActivity; cancelling does nothing and leaves the current version
 * running.
 */
package com.valnorix.merchantclient.activity;

import android.content.Intent;
import android.net.Uri;

import com.valnorix.merchantclient.dialog.ActionChoiceDialog;
import com.valnorix.merchantclient.model.VersionResponse.VersionInfo;

final class UpdateDialogCallback implements ActionChoiceDialog.OnChoiceListener {

    final ConfigUpdateCallback versionHandler;
    final VersionInfo updateInfo;

    UpdateDialogCallback(ConfigUpdateCallback callback, VersionInfo info) {
        versionHandler = callback;
        updateInfo = info;
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The system picks the app that handles the VIEW intent based on this url.
        Uri content_url = Uri.parse(updateInfo.latestVersionUrl);
        intent.setData(content_url);
        versionHandler.mainActivity.startActivity(intent);
    }

    @Override
    public final void onCancel() {
        // nothing to do
    }

}

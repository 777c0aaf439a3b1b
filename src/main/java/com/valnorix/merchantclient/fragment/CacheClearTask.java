/*
 * Deletes the app's cache directory and its app_webview directory through
 * SettingFragment.deleteRecursively, with a start toast and a done toast posted to the UI thread
 * around the work.
 */
package com.valnorix.merchantclient.fragment;

import java.io.File;

final class CacheClearTask implements Runnable {
    final SettingFragment fragment;

    CacheClearTask(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.getActivity().runOnUiThread(new CacheClearStartToast(this));
        this.fragment.deleteRecursively(this.fragment.getActivity().getCacheDir());
        // The parent of getFilesDir is the app's data directory, which holds app_webview.
        File dataDir = this.fragment.getActivity().getFilesDir().getParentFile();
        this.fragment.deleteRecursively(new File(dataDir, "app_webview"));
        this.fragment.getActivity().runOnUiThread(new CacheClearDoneToast(this));
    }
}

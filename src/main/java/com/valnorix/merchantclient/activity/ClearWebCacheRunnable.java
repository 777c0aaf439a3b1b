/*
 * Clears WebView state after a logout: it removes all cookies, then deletes the app_webview folder
 * beside the app's files directory and the app cache directory through the activity's
 * deleteRecursive. It runs on a separate thread started by LogoutCallback, reaching the activity
 * through that callback's field.
 */
package com.valnorix.merchantclient.activity;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valnorix.merchantclient.ValnorixApplication;

import java.io.File;

final class ClearWebCacheRunnable implements Runnable {
   final  LogoutCallback logoutCallback;

    ClearWebCacheRunnable(LogoutCallback callback) {
        logoutCallback = callback;
    }

    @Override
    public void run() {
        // createInstance has to come before CookieSyncManager.getInstance, which throws if no
        // instance was created yet.
        CookieSyncManager.createInstance(ValnorixApplication
                .getInstance());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // 清除webview的缓存
        File webviewFolder = logoutCallback.accountSettingActivity.getFilesDir()
                .getParentFile();
        // getFilesDir().getParentFile() is the app's data directory, and app_webview is the folder
        // under it that gets deleted.
        File webviewCache = new File(webviewFolder, "app_webview");

        logoutCallback.accountSettingActivity.deleteRecursive(webviewCache);

        // 清理普通缓存
        logoutCallback.accountSettingActivity.deleteRecursive(logoutCallback.accountSettingActivity.getCacheDir());
    }
}

/*
 * Queries photos through PhotoActivity's static helper and passes the cursor to BindAdapterTask on
 * the UI thread, which binds it to the grid.
 */
package com.valnorix.merchantclient.photo;

import android.database.Cursor;

import com.valnorix.merchantclient.views.LoadingController;

/**
 * 加载指定相册的照片
 */
final class LoadCursorTask implements Runnable {
    final PhotoActivity activity;
    final LoadingController loadingDialog;

    LoadCursorTask(PhotoActivity activity, LoadingController loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void run() {
        final Cursor cursor = PhotoActivity.queryAlbumPhotos(activity);
        // The task itself is passed so BindAdapterTask can reach both the activity and the loading
        // controller.
        activity.runOnUiThread(new BindAdapterTask(this, cursor));
    }
}

/*
 * Queries the device's albums and posts the resulting cursor to the UI thread, where
 * ShowAlbumsTask hides the loader and binds the album grid.
 */
package com.valnorix.merchantclient.photo;

import android.database.Cursor;

import com.valnorix.merchantclient.views.LoadingController;

/**
 * 加载相册列表
 */
final class LoadAlbumsTask implements Runnable {
     final PhotoAlbumActivity activity;
     final LoadingController loadingDialog;

     LoadAlbumsTask(PhotoAlbumActivity activity, LoadingController loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
public final void run() {
        Cursor albums = PhotoAlbumActivity.queryAlbums(this.activity.getApplication());
        // View changes must happen on the UI thread, so the cursor is handed over rather than
        // bound here.
        activity.runOnUiThread(new ShowAlbumsTask(this, albums));
    }
}

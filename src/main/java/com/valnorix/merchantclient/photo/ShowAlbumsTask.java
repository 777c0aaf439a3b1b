/*
 * Runs on the UI thread after LoadAlbumsTask has queried albums: it hides the loader, then either
 * shows the empty placeholder or binds the cursor to the album grid.
 */
package com.valnorix.merchantclient.photo;

import android.database.Cursor;
import android.view.View;

import com.valnorix.merchantclient.R;

/**
 * 显示专辑列表
 */
final class ShowAlbumsTask implements Runnable {
     final LoadAlbumsTask task;
     final Cursor cursor;

     ShowAlbumsTask(LoadAlbumsTask task, Cursor cursor) {
        this.task = task;
        this.cursor = cursor;
    }

    @Override
public final void run() {
        this.task.loadingDialog.hideLoading();
        // With no albums no adapter is created and no click listener is set, so albumAdapter keeps
        // whatever value it had.
        if(this.cursor.getCount() == 0) {
            task.activity.findViewById(R.id.photo_empty).setVisibility(View.VISIBLE);
        } else {
            task.activity.findViewById(R.id.photo_empty).setVisibility(View.GONE);
            this.task.activity.albumAdapter = new PhotoAlbumAdapter(this.task.activity.getApplicationContext(), cursor);
            this.task.activity.albumGrid.setAdapter(task.activity.albumAdapter);
            this.task.activity.albumGrid.setOnItemClickListener(this.task.activity.itemClickListener);
        }
    }
}

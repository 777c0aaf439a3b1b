/*
 * Runs on the UI thread after LoadCursorTask has queried photos: it hides the loading indicator,
 * wraps the cursor in a new PhotoCursorAdapter for the grid and refreshes the selected-count
 * display.
 */
package com.valnorix.merchantclient.photo;

import android.database.Cursor;

/**
 * 设置照片adapter
 */
final class BindAdapterTask implements Runnable {
    final LoadCursorTask task;
    final Cursor cursor;

    BindAdapterTask(LoadCursorTask task, Cursor cursor) {
        this.task = task;
        this.cursor = cursor;
    }

    @Override
    public final void run() {
        task.loadingDialog.hideLoading();
        task.activity.adapter = new PhotoCursorAdapter(task.activity, cursor, task.activity.multipleChoice);
        task.activity.photoGrid.setAdapter(task.activity.adapter);
        task.activity.photoGrid.setOnItemClickListener(task.activity.itemClickListener);
        // A new adapter starts with an empty selected map, so the count shown here is 0.
        PhotoActivity.refreshCount(task.activity, task.activity.adapter.getSelectedCount());
    }
}

/*
 * Runs on the UI thread after the fallback stamp load succeeds: it passes the bitmap through two
 * owner hops to the activity's image view, then decodes the edit and delete button drawables and
 * attaches them to that view.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valnorix.merchantclient.R;

final class NestedStampBitmapTask implements Runnable {
    final NestedStampLoadCallback owner;
    final Bitmap bitmap;

    NestedStampBitmapTask(NestedStampLoadCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    public final void run() {
        // A recycled bitmap can no longer be drawn, so in that case the stamp is left unchanged.
        if (bitmap != null && !bitmap.isRecycled()) {
            this.owner.owner.activity.imageView.setStampBitmap(bitmap, false);
            Bitmap lStampEditBitmap = BitmapFactory.decodeResource(this.owner.owner.activity.getResources(), R.drawable.imagefilter_stamp_btn_edit);
            Bitmap lStampDeleteBitmap = BitmapFactory.decodeResource(this.owner.owner.activity.getResources(), R.drawable.imagefilter_stamp_btn_delete);
            this.owner.owner.activity.imageView.setStampEditBitmap(lStampEditBitmap, lStampDeleteBitmap);
        }
    }
}

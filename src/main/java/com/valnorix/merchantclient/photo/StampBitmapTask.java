/*
 * UI-thread task posted by StampLoadCallback after a successful stamp download: it sets the bitmap
 * as the image view's stamp, then decodes the edit and delete button drawables and hands both to
 * the view.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valnorix.merchantclient.R;

final class StampBitmapTask implements Runnable {
    final StampLoadCallback owner;
    final Bitmap bitmap;

    StampBitmapTask(StampLoadCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override public final void run() {
        // Null or recycled bitmaps are skipped, because drawing a recycled bitmap throws.
        if (bitmap == null || bitmap.isRecycled())
        {
        } else {
            owner.activity.imageView.setStampBitmap(bitmap, false);
            Bitmap lStampEditBitmap = BitmapFactory.decodeResource(owner.activity.getResources(),R.drawable.imagefilter_stamp_btn_edit);
            Bitmap lStampDeleteBitmap = BitmapFactory.decodeResource(owner.activity.getResources(), R.drawable.imagefilter_stamp_btn_delete);
            owner.activity.imageView.setStampEditBitmap(lStampEditBitmap, lStampDeleteBitmap);
        }
    }
}

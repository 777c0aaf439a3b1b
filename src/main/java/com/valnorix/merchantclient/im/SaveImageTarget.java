package com.valnorix.merchantclient.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.views.LoadingController;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * 把图片保存到相册的目标
 */
final class SaveImageTarget implements Target {
    /**
     * holder.rowHolder.context must be an Activity whose layout has R.id.loadingview; every callback
     * casts it and looks that view up.
     */
    final ChatViewHolder.PopupHolder holder;

    SaveImageTarget(ChatViewHolder.PopupHolder popupHolder) {
        holder = popupHolder;
    }

    /**
     * Hides the progress shown in onPrepareLoad and tells the user the save failed.
     */
    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        LoadingController loadingController = (LoadingController) ((Activity) holder.rowHolder.context)
                .findViewById(R.id.loadingview);
        loadingController.hideProgress();
        ToastHelper.showToastResId(holder.rowHolder.context, R.string.im_save_failed).show();
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        LoadingController loadingController = (LoadingController) ((Activity) holder.rowHolder.context)
                .findViewById(R.id.loadingview);
        // Progress is hidden for any load; only a non-null bitmap is written to the gallery, and
        // success is shown only when the gallery took it (its insert answers null otherwise).
        loadingController.hideProgress();
        String saved = null;
        if (bitmap != null) {
            // holder.title becomes the gallery title; the description is left empty.
            saved = MediaStore.Images.Media.insertImage(holder.rowHolder.context.getContentResolver(),
                    bitmap, holder.title, "");
            // Asks the media scanner to rescan the external storage root so the gallery can pick
            // up the image.
            holder.rowHolder.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        ToastHelper.showToastResId(holder.rowHolder.context, saved != null ? R.string.im_save_success : R.string.im_save_failed).show();
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
        LoadingController loadingController = (LoadingController) ((Activity) holder.rowHolder.context)
                .findViewById(R.id.loadingview);
        loadingController.showProgress(holder.rowHolder.context.getString(R.string.im_saveing));
    }
}

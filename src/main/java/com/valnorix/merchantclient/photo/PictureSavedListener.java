/*
 * Called once the filtered picture has been saved to a cache URI: it packs the source URI, the
 * output URI, the chosen filter, the stamp and the output file name into an
 * ImageEffectTransferModel, returns the model as the activity's OK result and finishes the
 * activity.
 */
package com.valnorix.merchantclient.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valnorix.merchantclient.model.CropRect;
import com.valnorix.merchantclient.model.ImageEffectTransferModel;
import com.mlsimage.MLSImage;

final class PictureSavedListener implements MLSImage.OnPictureSavedListener {
    final ImageFilterActivity activity;

    PictureSavedListener(ImageFilterActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onPictureSaved(Uri cachePathUri) {
        Intent data = new Intent();
        ImageEffectTransferModel model = new ImageEffectTransferModel();
        model.sourceUri = activity.imageUri;
        model.outputUri=cachePathUri;
        model.effectOption = activity.selectedFilter;
        model.effectDescriptor = activity.selectedStamp;
        model.tag = activity.outputFileName;
        // Stamp placement is recorded only when a stamp was chosen, so a null cropRect in the
        // result means no stamp was applied.
        if (activity.selectedStamp != null)
        {
            CropRect rect = new CropRect();
            // Same mapping as ApplyStampRunnable reads back: offsetX the degrees, offsetY the
            // scale, left/top/width/height the setTranslate arguments.
            rect.offsetX = activity.imageView.getDegree();
            rect.left = activity.imageView.getPrePivotX();
            rect.top = activity.imageView.getPrePivotY();
            rect.width = activity.imageView.getLastPointX();
            rect.height = activity.imageView.getLastPointY();
            rect.offsetY = activity.imageView.getScaleValue();
            model.cropRect=rect;
        }
        else
            model.cropRect=null;
        Bundle bundle = new Bundle();
        // The model is stored under this key, and whoever receives the result has to read the
        // parcelable with the same string.
        bundle.putParcelable("ImageEffectTransferModel", model);
        data.putExtras(bundle);
        // setResult must be called before finish() for the caller to receive the data.
        activity.setResult(Activity.RESULT_OK, data);
        activity.setLoading(false);
        activity.finish();
    }
}

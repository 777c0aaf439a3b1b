package com.valnorix.merchantclient.views;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

final class ZoomHandler extends Handler {
    final ImageZoomHandler owner;

    ZoomHandler(ImageZoomHandler owner) {
        this.owner = owner;
    }

    /**
     * When zooming, raises the scale by one (1x to 2x, 2x to 3x) about the point in arg1 and arg2
     * and shows it only below 10x.
     * Otherwise it resets to baseMatrix, or finishes the activity when the scaled width equals the
     * view width. Both flags are always cleared.
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        float[] values = new float[9];
        owner.currentMatrix.getValues(values);
        if (owner.zooming) {
            owner.currentMatrix.postScale((values[Matrix.MSCALE_X] + 1) / values[Matrix.MSCALE_X], (values[Matrix.MSCALE_Y] + 1) / values[Matrix.MSCALE_Y], msg.arg1, msg.arg2);
            if (values[Matrix.MSCALE_X] + 1 < 10)
                owner.imageView.setImageMatrix(owner.currentMatrix);
        }
        else {
            int scaledWidth = (int) (values[Matrix.MSCALE_X] * (ImageZoomHandler.getDrawableBitmap(owner.imageView).getWidth()));
            if (scaledWidth != owner.imageView.getWidth())
                owner.imageView.setImageMatrix(owner.baseMatrix);
            else {
                owner.activity.finish();
            }
        }
        owner.scrolling = false;
        owner.zooming = false;
    }
}

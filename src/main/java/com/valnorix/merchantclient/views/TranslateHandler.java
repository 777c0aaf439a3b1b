/*
 * Applies each fling step from ImageZoomHandler's Fling thread on the handler's own thread. It
 * shifts currentMatrix by arg1 and arg2, clamps it with constrainMatrix, and shows it only when
 * the scaled image is wider than the view.
 */
package com.valnorix.merchantclient.views;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

final class TranslateHandler extends Handler {
    final ImageZoomHandler owner;

    TranslateHandler(ImageZoomHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int dx = msg.arg1;
        int dy = msg.arg2;
        owner.currentMatrix.postTranslate(dx, dy);
        owner.constrainMatrix();
        float[] values = new float[9];
        owner.currentMatrix.getValues(values);
        int scaledWidth = (int) (values[Matrix.MSCALE_X] * (ImageZoomHandler.getDrawableBitmap(owner.imageView).getWidth()));
        if (scaledWidth > owner.imageView.getWidth())
            owner.imageView.setImageMatrix(owner.currentMatrix);
    }
}

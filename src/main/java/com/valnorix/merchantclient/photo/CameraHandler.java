/*
 * Carries work back to CameraActivity by message code: 0 hides the focus indicator, 1 refocuses
 * silently on the given rectangle, 2 shows a bitmap on the album button, and 3 reports a camera
 * open failure and closes the screen.
 */
package com.valnorix.merchantclient.photo;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.valnorix.merchantclient.util.Logger;

final class CameraHandler extends Handler {
    final CameraActivity activity;

    CameraHandler(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.activity.focusIndicator.setVisibility(View.GONE);
                break;

            case 1:
                Rect r = (Rect) msg.obj;
                CameraActivity.focusSilently(this.activity, r);
                break;

            case 2:
                Bitmap image = (Bitmap) msg.obj;
                this.activity.albumButton.setImageBitmap(image);
                break;

            case 3:
                // Each case casts msg.obj to the type its code expects, so a sender must pair code
                // and object correctly; codes other than 0 to 3 are ignored.
                Exception e = (Exception) msg.obj;
                Logger.d("CameraActivity", e.toString());
                Toast.makeText(this.activity, "打开相机失败", Toast.LENGTH_LONG).show();
                this.activity.finish();
                break;
        }
    }

}

package com.valnorix.merchantclient.photo;

import android.view.animation.Animation;

/**
 * When the focus indicator has shrunk into place it stays for a second, then the handler hides it
 * (message 0). A new focus removes the pending message first.
 */
final class FocusAnimationListener implements Animation.AnimationListener {
    final CameraActivity activity;

    FocusAnimationListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.handler.removeMessages(0);
        activity.handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

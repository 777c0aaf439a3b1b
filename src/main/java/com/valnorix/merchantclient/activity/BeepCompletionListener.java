package com.valnorix.merchantclient.activity;

import android.media.MediaPlayer;

/**
 * Rewinds the scan beep once it has played, so the next decode can start it again.
 */
final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
    final CaptureActivity captureActivity;

    BeepCompletionListener(CaptureActivity activity) {
        captureActivity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}

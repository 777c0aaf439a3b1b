/*
 * Plays one of two notification sounds from a lazily created SoundPool, unless notifications or
 * sound are switched off, at most once per second.
 */
package com.valnorix.merchantclient.util;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;

public final class SoundUtils {
  private static SoundPool soundPool;
  private static long lastPlayTime;

  public static void playSound(int sound) {
    final ValnorixApplication application = ValnorixApplication.getInstance();

    // Only a stored "0" disables playback; any other value allows it.
    if ("0".equals(UserPrefs.getPreference(application, "notifity"))) return;

    if ("0".equals(UserPrefs.getPreference(application, "sound"))) return;

    if (soundPool == null) {
      soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);

      // The ids 1 and 2 used below rely on these being the pool's first two loads.
      soundPool.load(application, R.raw.p_user, 1);
      soundPool.load(application, R.raw.p_publ, 2);
    }

    // play at most once per second
    if (SystemClock.elapsedRealtime() - lastPlayTime >= 1000) {
      lastPlayTime = SystemClock.elapsedRealtime();

      // Any value other than 2 plays the first sound.
      if (sound == 1) soundPool.play(1, 1, 1, 0, 0, 1);
      else if (sound == 2) soundPool.play(2, 1, 1, 0, 0, 1);
      else soundPool.play(1, 1, 1, 0, 0, 1);
    }
  }
}

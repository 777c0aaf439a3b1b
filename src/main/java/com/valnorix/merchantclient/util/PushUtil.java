/*
 * Schedules or cancels a one-shot wake-up alarm that starts the app's push service action one
 * minute from now. Both methods build an identical PendingIntent, so cancelPush matches whatever
 * schedulePush set.
 */
package com.valnorix.merchantclient.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public final class PushUtil {
  private static PendingIntent createPushIntent(Context context) {
    final Intent intent = new Intent("com.valnorix.merchant.GET_PUSH_ACTION").setPackage(context.getPackageName());
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action and request code 0,
    // so rescheduling keeps one alarm.
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }

  public static void schedulePush(Context context) {
    final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    final Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    c.add(Calendar.MINUTE, 1);
    final long after1minute = c.getTimeInMillis();
    Logger.debug("PushUtil", "will get push at : " + c.getTime().toLocaleString());
    PendingIntent pending = createPushIntent(context);

    // setExact is used on KitKat and later, where plain set may be batched and delayed; older
    // releases fall back to set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ReflectionUtils.hasMethod(AlarmManager.class, "setExact"))
      alarm.setExact(AlarmManager.RTC_WAKEUP, after1minute, pending);
    else
      alarm.set(AlarmManager.RTC_WAKEUP, after1minute, pending);
  }

  public static void cancelPush(Context context) {
    Logger.debug("PushUtil", "cancel  push ");
    final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarm.cancel(createPushIntent(context));
  }
}

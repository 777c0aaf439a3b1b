/*
 * Finishes MainActivity when the user-logout action is broadcast. Other actions are ignored, and
 * the "kickout" extra defaults to false, so a logout broadcast without that extra closes the
 * activity.
 */
package com.valnorix.merchantclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogoutReceiver extends BroadcastReceiver {

    final MainActivity activity;

    LogoutReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if ("com.meilshuo.merchant.action.user_logout".equals(intent.getAction())) {
            // 被踢下线时可能会弹出提示框，此时不关闭MainActivity
            if(!intent.getBooleanExtra("kickout", false)) {
                activity.finish();
            }
        }
    }
}

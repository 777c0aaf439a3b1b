package com.valnorix.merchantclient.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.valnorix.merchantclient.AppSettings;
import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.PushService;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.connection.ConnectionState;
import com.valnorix.merchantclient.im.ImClient;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			LogUtil.log(PushReceiver.class.getSimpleName(), "action : " + action);
			// Acts only when the network is up, push is not blocked, a token exists or the user is
			// logged in, and the "notifity" setting is not "0".
			if (NetworkUtil.isNetworkAvailable(context) && !AppSettings.isPushBlocked(ValnorixApplication.getAppContext())
					&& (!TextUtils.isEmpty(AppSettings.getUserToken(context)) || AppSettings.isLoggedIn(context))
					&& !"0".equals(AppSettings.getSetting(context, "notifity"))) {
				// 定时以及网络接通的时候直接调用
				if ("com.valnorix.merchant.alarm.GET_PUSH_ACTION".equals(action)) {
					startPushService(context);
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					if(NetworkUtil.isNetworkAvailable(context)) {
						// While an activity is in the foreground, a connectivity change neither
						// starts the service nor schedules the alarm.
						if(!BaseActivity.isInForeground) {
							startPushService(context);

							// Schedules the same action handled above, so later alarms start the
							// service directly.
							AlarmScheduler.start(context, 1, "com.valnorix.merchant.alarm.GET_PUSH_ACTION");
						}
					} else {
						AlarmScheduler.cancel(context);
						ConnectionState.lost = true;
						ImClient.getInstance().disconnect();
					}
				} else {
					// Any other action starts the service whenever the conditions hold.
					startPushService(context);
				}



			}
		}
	}

	private void startPushService(Context context) {
		Intent serviceIntent = new Intent(context, PushService.class);
		context.startService(serviceIntent);
	}

}

package com.valnorix.merchantclient.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.valnorix.merchantclient.AppStateListener;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.PushService;
import com.valnorix.merchantclient.connection.ConnectionState;
import com.valnorix.merchantclient.im.PushClient;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.util.NetworkUtil;
import com.valnorix.merchantclient.util.PushUtil;

public class PushReceiver extends BroadcastReceiver {

	/** While set, the receiver starts no push service. */
	public static boolean pushBlocked = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Logger.log(PushReceiver.class.getSimpleName(), "action : " + action);
			// Acts only when the network is up (or its change is being reported), push is not
			// blocked, a token exists or the user is logged in, and the "notifity" setting is not "0".
			if ((NetworkUtil.isNetworkAvailable(context) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) && !pushBlocked
					&& (!TextUtils.isEmpty(UserPrefs.getAccessToken(context)) || UserPrefs.isLoggedIn(context))
					&& !"0".equals(UserPrefs.getPreference(context, "notifity"))) {
				// 定时以及网络接通的时候直接调用
				if ("com.valnorix.merchant.alarm.GET_PUSH_ACTION".equals(action)) {
					startPushService(context);
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					if(NetworkUtil.isNetworkAvailable(context)) {
						// While an activity is in the foreground, a connectivity change neither
						// starts the service nor schedules the alarm.
						if(AppStateListener.inBackground) {
							startPushService(context);

							// Schedules the one-minute alarm, which starts the push service.
							PushUtil.schedulePush(context);
						}
					} else {
						PushUtil.cancelPush(context);
						ConnectionState.lost = true;
						PushClient.getInstance().disconnect();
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

/*
 * Reacts to login and logout broadcasts, and only logs any other action. Login starts PushService.
 * Logout stops PushService, disconnects the IM websocket, posts account/logout with a
 * LogoutCallback, and then posts a description of the device to account/upload_device_info without
 * a callback.
 */
package com.valnorix.merchantclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginStateReceiver extends BroadcastReceiver {
    /**
     * Not final; LogoutCallback logs under this same tag.
     */
    static String TAG = "LoginStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "onReceive:");
        if (null != intent) {
            Logger.debug(TAG, intent.getAction());
            if ("com.meilshuo.merchant.action.user_login".equals(intent.getAction())) {
                Intent i = new Intent(context, PushService.class);
                context.startService(i);
            }
            else if ("com.meilshuo.merchant.action.user_logout".equals(intent.getAction())) {
                Intent i = new Intent(context, PushService.class);
                context.stopService(i);
                ImWebSocketClient.getInstance().disconnect(true);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // A missing kickout extra reads as false, so the logout request then carries no
                // parameters.
                if (intent.getBooleanExtra("kickout", false)) {
                    params.add(new BasicNameValuePair("kickout", "1"));
                }
                // LogoutCallback clears the stored avatar, token and user id on both success and
                // failure, so the local logout does not depend on the server's answer.
                HttpUtil.request(params, "account/logout", "POST", new LogoutCallback(this, context));
                List<NameValuePair> deviceParams = new ArrayList<NameValuePair>();
                // Joins the kernel version from the os.version property with the build's
                // incremental number in parentheses, e.g. 3.4.0(1234).
                deviceParams.add(new BasicNameValuePair("os_version", System.getProperty("os.version")+"("+android.os.Build.VERSION.INCREMENTAL+")"));
                deviceParams.add(new BasicNameValuePair("api_level", android.os.Build.VERSION.SDK));
                deviceParams.add(new BasicNameValuePair("device",  android.os.Build.DEVICE));
                deviceParams.add(new BasicNameValuePair("model", android.os.Build.MODEL+" ("+ android.os.Build.PRODUCT +")"));

                deviceParams.add(new BasicNameValuePair("system_version", android.os.Build.VERSION.RELEASE));
                deviceParams.add(new BasicNameValuePair("version", ValnorixApplication.versionName ));
                // No listener is passed, so the outcome of this upload is not observed.
                HttpUtil.request(deviceParams , "account/upload_device_info", "POST", null);

            }
        }
    }

}

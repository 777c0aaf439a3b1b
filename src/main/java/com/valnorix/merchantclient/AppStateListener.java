/*
 * Counts activities between enter and exit calls to tell whether the app is in the foreground. The
 * first enter marks the app foreground and cancels notification 10006, the id PushService posts;
 * the exit that returns the count to zero clears currentActivity, marks the app background and
 * disconnects the IM websocket.
 */
package com.valnorix.merchantclient;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.util.Logger;

public final class AppStateListener {

    public static int activityCount = 0;
    public static String currentMode = "desktop";
    public static Activity currentActivity = null;
    public static boolean inBackground = true;

    public static void onActivityEnter(Activity activity) {
        currentActivity = activity;
        if (activityCount == 0) {
            Logger.info("AppStateListener", "enter to the Application...");
            inBackground = false;
            NotificationManager nm = (NotificationManager)ValnorixApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(10006);
        }
        activityCount++;
    }

    public static void onActivityExit() {
        // Enter and exit calls must be paired; an extra exit leaves the count below zero.
        activityCount--;
        if (activityCount == 0) {
            Logger.info("AppStateListener", "out of Application...");
            currentActivity = null;
            inBackground = true;
            ImWebSocketClient.getInstance().disconnect(true);
        }
    }
}

/*
 * Service that keeps a push connection open while a user is logged in with notifications enabled,
 * and turns each pushed message into a system notification. onStart either cancels the push
 * schedule and stops itself, or schedules push, registers on the PushClient singleton and
 * connects; onDestroy unregisters and disconnects. Every message refreshes the recent chat lists,
 * posts notification 10006 that reopens SplashActivity with the message's pid and type, and
 * acknowledges the pid over the push connection.
 */
package com.valnorix.merchantclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import com.valnorix.merchantclient.activity.SplashActivity;
import com.valnorix.merchantclient.fragment.RecentChatFragment;
import com.valnorix.merchantclient.im.PushClient;
import com.valnorix.merchantclient.im.PushMessage;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.util.PushUtil;

public class PushService extends Service implements PushClient.PushListener {
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Logger.debug("PushService", "onStart");
        // Notifications count as on unless the stored notifity value is exactly "0"; a missing key
        // returns null and counts as on.
        boolean notifyEnabled = !"0".equals(UserPrefs.getPreference(this, "notifity"));
        if (!UserPrefs.isLoggedIn(this) || !notifyEnabled) {
            PushUtil.cancelPush(this);
            Logger.debug("PushService", "onStart:no login,stopself");
            this.stopSelf();
        } else {
            PushUtil.schedulePush(this);
            PushClient.getInstance().addListener(this);
            PushClient.connect();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Logger.debug("PushService", "onDestroy");
        PushClient.getInstance().removeListener(this);
        PushClient.getInstance().disconnect();
    }

    @Override
    public final void onStatus(int status) {

    }

    @Override
    public final void onMessage(PushMessage.PushPayload payload) {
        RecentChatFragment.refreshAll();
        boolean notifyEnabled = !"0".equals(UserPrefs.getPreference(this, "notifity"));
        if (notifyEnabled && payload!=null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Acquiring and at once releasing a wake lock with ACQUIRE_CAUSES_WAKEUP turns the
            // screen on without holding it.
            PowerManager.WakeLock scrLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            scrLock.acquire();
            scrLock.release();
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            Notification n = new Notification(R.drawable.icon, payload.alert, System.currentTimeMillis());
            Intent i =  new Intent(this, SplashActivity.class);
            i.putExtra("source", "notifity").putExtra("pid",payload.pid).putExtra("type",payload.type);
            // An existing SplashActivity in the task receives the intent with the activities above
            // it cleared, instead of a new instance being stacked.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
            // replaced by the latest pid and type.
            PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(this, getResources().getString(R.string.app_name), payload.alert, pi);
            n.defaults |= Notification.DEFAULT_VIBRATE;
            n.flags |=Notification.FLAG_AUTO_CANCEL;
            n.icon = R.drawable.notifity_icon;
            // msgSound 1 plays the bundled doorbell sound, 2 the horse sound, and any other value
            // the system default.
            if( payload.msgSound == 1 ) {
                n.sound = Uri.parse( "android.resource://"+getPackageName()+"/"+R.raw.doorbell );
            } else if(payload.msgSound == 2) {
                n.sound = Uri.parse( "android.resource://"+getPackageName()+"/"+R.raw.horse );
            }else {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
            // The fixed id replaces any earlier notification, and AppStateListener cancels this id
            // when the app comes to the foreground.
            nm.notify(10006, n);
        }
        
        // Acknowledges the pid to the server whether or not a notification was shown; a message
        // without a payload has no pid to acknowledge.
        if (payload != null) {
            // The pid is placed unquoted, so pid 42 sends {"event":"recived","data":{"pid":42}}.
            PushClient.getInstance().send("{\"event\":\"recived\",\"data\":{\"pid\":" + payload.pid +"}}");
        }
    }

    @Override
    public final void onConnectionChanged(boolean connected) {
        // A lost connection is fully torn down here; nothing in this class reconnects it.
        if (!connected) {
            PushClient.getInstance().disconnect();
        }
    }
}

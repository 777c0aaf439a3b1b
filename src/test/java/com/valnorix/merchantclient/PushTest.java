/*
 * Tests the push service against the harness server with a user already logged in. A push raises a
 * notification with a sound and a tap intent that routes through the splash and main screens to
 * the chat page, and the server records the push as received. Turning notices off or a push
 * without a payload produces no notification. The service schedules a wake-up alarm about a minute
 * ahead that restarts it, and it cancels the alarm and stops itself when notices are off. A kicked
 * logout broadcast stops push and IM, and the alarm and connectivity broadcasts start the service
 * or leave it stopped. The watcher keeps the push connection state in connected, and services
 * collects every controller started so that tearDown can destroy them before disconnecting and
 * stopping the server.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.valnorix.merchantclient.activity.SplashActivity;
import com.valnorix.merchantclient.activity.WebActivity;
import com.valnorix.merchantclient.connection.ConnectionState;
import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.im.PushClient;
import com.valnorix.merchantclient.im.PushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The push service, its alarm and the login/logout receivers, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = (Application) AppHarness.context();
    /**
     * This is a one-element array so the anonymous listener can write to it; tests poll it until
     * the push socket reports connected.
     */
    private final boolean[] connected = new boolean[1];
    private final List<ServiceController<PushService>> services = new ArrayList<>();
    /**
     * Registered in setUp and removed in tearDown; only connection changes are recorded, and
     * messages and statuses are ignored.
     */
    private final PushClient.PushListener watcher = new PushClient.PushListener() {
        public void onMessage(PushMessage.PushPayload data) {
        }

        public void onConnectionChanged(boolean c) {
            connected[0] = c;
        }

        public void onStatus(int status) {
        }
    };

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.loggedIn("push-token");
        PushClient.addListener(watcher);
    }

    /** The next service start the app asked for, after dropping the Application's own start. */
    private Intent nextStartAfterTheApplications() {
        // Service starts are queued in order, and the Application's own PushService start comes
        // first here, so it is checked and dropped before the start under test is returned.
        Intent first = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), first.getComponent().getClassName());
        return shadowOf(app).getNextStartedService();
    }

    @After
    public void tearDown() {
        // Every controller started in the test is destroyed before the client disconnects and the
        // server stops.
        for (ServiceController<PushService> c : services) {
            c.destroy();
        }
        PushClient.removeListener(watcher);
        PushClient.disconnect();
        AppHarness.stopServer();
    }

    private ServiceController<PushService> startService() {
        ServiceController<PushService> c = Robolectric.buildService(PushService.class, new Intent(app, PushService.class));
        services.add(c);
        // The service is created and given one start with flags 0 and start id 1, as the system
        // would do on its first start.
        return c.create().startCommand(0, 1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pushRaisesNotificationIsAcknowledgedAndTapRoutesToTheChat() throws Exception {
        startService();
        assertTrue("push socket", AppHarness.waitFor(() -> connected[0], 10000));
        android.widget.ListView chats = MainScreenTest.chats(AppHarness.launch(
                com.valnorix.merchantclient.activity.MainActivity.class, new Intent())).listView;
        assertTrue(AppHarness.waitFor(() -> chats.getCount() == 4 && ImWebSocketClient.isConnected(), 10000)); // 3 chats, footer
        AppHarness.settle(500);
        // Unsubscribing from buyer 20002 removes one chat on the server, so the reload that
        // follows the push brings the list from four rows down to three.
        AppHarness.post("im/unsubscribe", "access_token", "push-token", "to", "20002"); // on another device
        AppHarness.buyerSays("xiaomei", "还有货吗");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("notification", AppHarness.waitFor(() -> shadowOf(nm).getNotification(10006) != null, 10000));
        assertTrue("chats reloaded", AppHarness.waitFor(() -> chats.getCount() == 3, 10000));
        Notification n = shadowOf(nm).getNotification(10006);
        assertEquals("小美: 还有货吗", n.tickerText.toString());
        // The expected sound is the android.resource URI made from the package name and the
        // doorbell raw resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.doorbell, String.valueOf(n.sound));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notifity", tap.getStringExtra("source"));
        assertEquals("im", tap.getStringExtra("type"));
        // The pid in the tap intent is the server's key for this push, and the server marks that
        // push received once the service acknowledges it.
        String pid = tap.getStringExtra("pid");
        Map<String, JsonObject> pushes = ReflectionHelpers.getField(AppHarness.server, "pushes");
        assertTrue("recived", AppHarness.waitFor(() -> pushes.get(pid).has("received"), 5000));

        // Tapping: the splash hands on to the main screen, which asks im/pushdata for the pid's page.
        AppHarness.openRoutes();
        AppHarness.launch(SplashActivity.class, tap);
        assertNotNull(AppHarness.follow());
        assertTrue("routed", AppHarness.waitFor(() -> {
            // The check peeks instead of popping, so the WebActivity intent is still queued when
            // its url extra is checked below.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && WebActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("/wap/chat/?toid=20001"));
    }

    @Test
    public void pushAfterNoticesTurnedOffIsAcknowledgedWithoutANotification() throws Exception {
        startService();
        assertTrue("push socket", AppHarness.waitFor(() -> connected[0], 10000));
        // Notices are turned off only after the socket is up, so the push still arrives and is
        // acknowledged, but no notification may be posted.
        UserPrefs.putPreference(app, "notifity", "0");
        AppHarness.buyerSays("alan", "在吗");
        Map<String, JsonObject> pushes = ReflectionHelpers.getField(AppHarness.server, "pushes");
        assertTrue("recived", AppHarness.waitFor(
                () -> pushes.values().stream().anyMatch(p -> p.has("received")), 10000));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void pushWithoutPayloadRaisesNoNotification() {
        startService();
        // a pushPush whose data carries no payload, handed to the client's handler (PUSH_PAYLOAD) as the socket does
        ReflectionHelpers.<Handler>getField(PushClient.getInstance(), "handler")
                .obtainMessage(100, "{\"event\":\"pushPush\",\"data\":{\"code\":0}}").sendToTarget();
        // The settle lets the handler process the message before the notification count is
        // checked.
        AppHarness.settle(100);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void alarmRestartsTheServiceThroughTheManifest() {
        startService();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm is expected about 60 s ahead; accepting anything above 55000 ms allows for the
        // time spent since it was scheduled.
        long inMs = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(inMs > 55000 && inMs <= 60000);
        // Firing the alarm sends its intent; resolving that intent through the package manager
        // shows that the manifest maps it to PushService.
        alarms().fireAlarm(alarm);
        Intent restart = nextStartAfterTheApplications();
        assertEquals(PushService.class.getName(),
                app.getPackageManager().resolveService(restart, 0).serviceInfo.name);
    }

    @Test
    public void noticesOffCancelsTheAlarmAndStops() {
        startService();
        assertNotNull(alarms().peekNextScheduledAlarm());
        // A second start with notices off must cancel every scheduled alarm and stop the service
        // itself.
        UserPrefs.putPreference(app, "notifity", "0");
        ServiceController<PushService> off = startService();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(off.get()).isStoppedBySelf());
    }

    @Test
    public void kickedLogoutStopsPushAndTellsTheServer() throws Exception {
        UserPrefs.setAvatar(app, "a.jpg");
        ImWebSocketClient.getInstance().connectDefault();
        assertTrue("IM socket", AppHarness.waitFor(ImWebSocketClient::isConnected, 10000));
        // The kickout extra set to true is expected to reach the server's logout record as "1".
        Intent logout = new Intent("com.meilshuo.merchant.action.user_logout").putExtra("kickout", true);
        app.sendBroadcast(logout);
        AppHarness.settle(50);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(ImWebSocketClient.isConnected());
        // The preferences are cleared later, and the token becomes an empty string rather than
        // null.
        assertTrue("prefs cleared", AppHarness.waitFor(() -> "".equals(UserPrefs.getAccessToken(app)), 10000));
        assertFalse(UserPrefs.isLoggedIn(app));
        List<Map<String, String>> logouts = ReflectionHelpers.getField(AppHarness.server, "logouts");
        assertEquals("1", logouts.get(0).get("kickout"));
    }

    @Test
    public void otherVersionsReceiverStartsPushOnItsAlarmAndStopsItOffline() {
        // A broadcast with this alarm action is expected to start PushService, just as the app's
        // own alarm does.
        app.sendBroadcast(new Intent("com.valnorix.merchant.alarm.GET_PUSH_ACTION"));
        AppHarness.settle(50);
        assertEquals(PushService.class.getName(), nextStartAfterTheApplications().getComponent().getClassName());

        startService();
        // A null active network makes the device offline; lost is reset first so that the check
        // below shows the broadcast set it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ConnectionState.lost = false;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.settle(50);
        // Offline, the connectivity change starts nothing, cancels the alarm and marks the connection lost.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarms().peekNextScheduledAlarm());
        assertTrue(ConnectionState.lost);
    }
}

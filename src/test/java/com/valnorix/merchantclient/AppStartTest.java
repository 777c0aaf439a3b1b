/*
 * Checks app start under Robolectric against a freshly started stub server. One test calls the
 * Application's onCreate directly and checks the statics it fills and the service it starts. Three
 * tests launch SplashActivity and check which activity it starts next, and after how much looper
 * time. setUp clears the statics left by earlier tests before starting the server, and tearDown
 * stops it.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.valnorix.merchantclient.activity.LoginActivity;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** App start: the Application's onCreate, then the splash screen's three ways on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * The Robolectric application; its shadow records started activities and services.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        app = (Application) AppHarness.context();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    @Test
    @Config(qualifiers = "land")
    public void applicationStartFillsDeviceFieldsAndStartsPush() {
        // The device id is set on the shadowed telephony manager before onCreate, which copies it
        // into ValnorixApplication.deviceId.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        app.onCreate();
        assertEquals("358240051111110", ValnorixApplication.deviceId);
        assertNotNull(ValnorixApplication.macAddress);
        assertEquals(1001, ValnorixApplication.clientCode);
        assertEquals("mlshuahua android 1001 1.0", ValnorixApplication.getUserAgent());
        // landscape at start: still stored in portrait order
        assertTrue(AppConstants.screenWidth > 0 && AppConstants.screenWidth < AppConstants.screenHeight);
        // Push starts as a service from onCreate; the shadow only records the intent, so the
        // service is never run.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void loggedOutSplashWaitsThenOpensLogin() throws Exception {
        SplashActivity splash = AppHarness.launch(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHarness.screenshot(splash, "splash");
        // 2900 ms of looper time starts nothing, and peek leaves the record in place; the next 100
        // ms reaches 3000 ms, when the delay falls due and LoginActivity is started.
        AppHarness.advance(2900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        AppHarness.advance(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInSplashOpensMain() {
        // With a user id stored, the same 3000 ms delay ends in MainActivity instead of
        // LoginActivity.
        UserPrefs.setUserId(app, "10001");
        AppHarness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHarness.advance(3000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationSkipsDelayAndPassesExtras() {
        UserPrefs.setUserId(app, "10001");
        // No looper time is advanced: an intent with source "notifity" reaches MainActivity
        // straight from launch, and pid and type are copied onto the new intent.
        Intent notice = new Intent(app, SplashActivity.class).putExtra("source", "notifity").putExtra("pid", "7").putExtra("type", "im");
        AppHarness.launch(SplashActivity.class, notice);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("pid"));
        assertEquals("im", next.getStringExtra("type"));
    }
}

/*
 * Drives the login screen against the harness server. The first test is a successful login reached
 * through the splash screen: it stores the token and user, opens the main screen with the
 * notification's pid and starts the push service. The other three tests are refusals that leave
 * the screen open. Each test first resets the app and starts the server, and the server is stopped
 * afterwards.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valnorix.merchantclient.activity.LoginActivity;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Login: the login screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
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

    private boolean toastShown(String text) {
        return AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void loginFetchesTokenSavesUserAndOpensMain() throws Exception {
        // a notification while logged out: splash → login with the notification's extras
        AppHarness.launch(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("source", "notifity").putExtra("pid", "7"));
        Activity screen = AppHarness.follow();
        assertTrue(screen instanceof LoginActivity);
        AppHarness.screenshot(screen, "login");
        // Earlier activity starts, such as the splash's hand-off, are dropped so that the next
        // start read after login is the one the login made.
        shadowOf(app).clearNextStartedActivities();
        // Each call pops one queued service start, so this drains them all and the only start left
        // afterwards is the one the login broadcast causes.
        while (shadowOf(app).getNextStartedService() != null) { }
        AppHarness.submitLogin(screen, "huahua", "shop123");
        // A finishing screen is the sign of success; the poll allows up to 5000 ms because the
        // server's answer arrives later.
        assertTrue(AppHarness.waitFor(screen::isFinishing, 5000));

        assertFalse(UserPrefs.getAccessToken(app).isEmpty());
        assertEquals("10001", UserPrefs.getPreference(app, "userid"));
        assertEquals("花花小店", UserPrefs.getNickname(app));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("7", main.getStringExtra("pid"));
        // Index 0 holds the first broadcast sent since the app reset, which must be the login
        // action.
        assertEquals("com.meilshuo.merchant.action.user_login", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // the login broadcast reaches LoginStateReceiver, which starts the push service
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void emptyPasswordIsRefusedWithoutRequest() {
        Activity screen = AppHarness.submitLogin(AppHarness.launch(LoginActivity.class, new Intent()), "huahua", "");
        assertEquals(app.getString(R.string.login_userinfo_empty), ShadowToast.getTextOfLatestToast());
        // The short settle gives a request time to answer if one had been sent; the token still
        // being null then shows that nothing was stored.
        AppHarness.settle(300);
        assertNull(UserPrefs.getAccessToken(app));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Activity screen = AppHarness.submitLogin(AppHarness.launch(LoginActivity.class, new Intent()), "huahua", "wrong");
        assertTrue(toastShown("用户名或密码有误，请重新输入"));
        assertFalse(UserPrefs.isLoggedIn(app));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void noServerShowsNetworkError() {
        // The server is stopped before the submit so the request cannot connect; stopping it again
        // in tearDown is harmless to the test.
        AppHarness.stopServer();
        Activity screen = AppHarness.submitLogin(AppHarness.launch(LoginActivity.class, new Intent()), "huahua", "shop123");
        assertTrue(toastShown(app.getString(R.string.network_error_hint)));
        assertFalse(screen.isFinishing());
    }
}

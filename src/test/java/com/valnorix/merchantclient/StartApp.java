package com.valnorix.merchantclient;

import android.app.Activity;
import android.content.Intent;

import com.valnorix.merchantclient.activity.LoginActivity;
import com.valnorix.merchantclient.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.MediaStoreStub;

/**
 * The start command (README): starts the server replacement, lists the pictures under -Dmedia (default
 * target/media, a sub-folder per album) as the phone's media library, launches the launcher activity as a phone
 * would, follows each activity the app starts, logs in when -Duser and -Dpassword are given, and writes a
 * screenshot of the screen it reaches. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    @Test
    public void start() throws Exception {
        AppHarness.startServer();
        MediaStoreStub.register(new File(System.getProperty("media", "target/media")));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = AppHarness.launch(SplashActivity.class, launcher);
        String user = System.getProperty("user"), password = System.getProperty("password");
        boolean loginTried = false;
        for (int step = 0; step < 10; step++) {
            AppHarness.advance(3000);
            AppHarness.settle(1000);
            Activity next = AppHarness.follow();
            if (next != null) {
                screen = next;
            } else if (screen instanceof LoginActivity && user != null && password != null && !loginTried) {
                AppHarness.submitLogin(screen, user, password);
                loginTried = true;
                AppHarness.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
            } else {
                break;
            }
        }
        File shot = AppHarness.screenshot(screen, "start");
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (screenshot " + shot + ")");
    }
}

package com.valnorix.merchantclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valnorix.merchantclient.fragment.RecentChatFragment;
import com.valnorix.merchantclient.http.HttpApiImpl;
import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.im.PushClient;
import com.valnorix.merchantclient.util.ProtocolRouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Drives the app under Robolectric against the server replacement, as the start command and the tests do. */
public final class AppHarness {
    public static StubServer server;

    private AppHarness() {
    }

    /** Starts a fresh server replacement and points every base URL of the app at it. */
    public static StubServer startServer() throws Exception {
        stopServer();
        server = StubServer.start();
        HttpApiImpl.apiUrl = HttpApiImpl.dootaUrl = HttpApiImpl.imUrl = HttpApiImpl.accountUrl = server.apiUrl();
        HttpApiImpl.imBaseUrl = server.baseUrl();
        HttpApiImpl.shopUrl = server.baseUrl() + "shop/welcome";
        ImWebSocketClient.socketUrl = server.imSocketUrl();
        PushClient.socketUrl = server.pushSocketUrl();
        return server;
    }

    /**
     * Forgets what the app keeps in statics, which outlive a test in one JVM: the cached login, the IM
     * client's socket, chat partner and listeners, the recent-chat fragments.
     */
    public static void resetApp() {
        UserPrefs.userId = UserPrefs.accessToken = null;
        for (String field : new String[] {"webSocket", "currentUserId", "targetUserId"}) {
            ReflectionHelpers.setStaticField(ImWebSocketClient.class, field, field.equals("webSocket") ? null : "");
        }
        ReflectionHelpers.setStaticField(ImWebSocketClient.class, "connecting", false);
        ReflectionHelpers.setStaticField(ImWebSocketClient.class, "historyLoading", false);
        ReflectionHelpers.<List<?>>getStaticField(ImWebSocketClient.class, "listeners").clear();
        ReflectionHelpers.<List<?>>getStaticField(RecentChatFragment.class, "instances").clear();
    }

    /**
     * Lets ProtocolRouter route at once: it drops a route within a second of the last one, a static
     * kept across tests, and Robolectric's clock starts near 0 in each test.
     */
    public static void openRoutes() {
        ReflectionHelpers.setStaticField(ProtocolRouter.class, "lastParseTime", Long.MIN_VALUE / 2);
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's due tasks, waiting real time for the app's network threads, until done() or the timeout. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the network and the main looper run for a while. */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /** Moves the main looper's clock on, running what falls due (e.g. the splash delay). */
    public static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The activity the app started last, launched with the intent it was given, or null. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Draws the activity's window into a PNG under target/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshots", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

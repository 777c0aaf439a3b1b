package com.valnorix.merchantclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valnorix.merchantclient.activity.MainActivity;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
    public static void resetApp() throws InterruptedException {
        // The previous test's sockets and connect attempts end against its stopped server on their own
        // thread: let them, then drop the reconnects they posted to the IM client's handler.
        Thread.sleep(200);
        ReflectionHelpers.<android.os.Handler>getField(ImWebSocketClient.getInstance(), "handler").removeCallbacksAndMessages(null);
        UserPrefs.userId = UserPrefs.accessToken = null;
        for (String field : new String[] {"webSocket", "currentUserId", "targetUserId"}) {
            ReflectionHelpers.setStaticField(ImWebSocketClient.class, field, field.equals("webSocket") ? null : "");
        }
        ReflectionHelpers.setStaticField(ImWebSocketClient.class, "connecting", false);
        ReflectionHelpers.setStaticField(ImWebSocketClient.class, "historyLoading", false);
        ReflectionHelpers.<List<?>>getStaticField(ImWebSocketClient.class, "listeners").clear();
        ReflectionHelpers.<List<?>>getStaticField(RecentChatFragment.class, "instances").clear();
        UserPrefs.pageSize = 10;
    }

    /**
     * Lets ProtocolRouter route at once: it drops a route within a second of the last one, a static
     * kept across tests, and Robolectric's clock starts near 0 in each test.
     */
    public static void openRoutes() {
        ReflectionHelpers.setStaticField(ProtocolRouter.class, "lastParseTime", Long.MIN_VALUE / 2);
    }

    /** From here the IM host answers 200 with no body, until the returned server stops and imBaseUrl points back. */
    public static HttpServer answerImEmpty() throws IOException {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        HttpApiImpl.imBaseUrl = "http://" + empty.getAddress().getAddress().getHostAddress() + ":" + empty.getAddress().getPort() + "/";
        return empty;
    }

    /** The server is back after an outage and still knows the app's login: a fresh replacement, the stored token bound again. */
    public static void restartServer() throws Exception {
        startServer();
        loggedIn(UserPrefs.getAccessToken(context()));
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A form POST to the server replacement's API, as another client (e.g. a buyer's phone) sends it; the answer. */
    public static String post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A POST of the body to the server replacement's API; the answer, or an IOException when it is an error. */
    public static String send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        boolean ok = c.getResponseCode() < 400;
        try (InputStream in = ok ? c.getInputStream() : c.getErrorStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!ok) throw new IOException(path + ": " + c.getResponseCode() + " " + answer);
            return answer;
        }
    }

    /** The merchant (huahua, 10001) logged in as the app keeps it: the token bound by im/login, the prefs set. */
    public static void loggedIn(String token) throws Exception {
        post("im/login", "access_token", token, "username", "huahua", "password", "shop123");
        UserPrefs.setAccessToken(context(), token);
        UserPrefs.setUserId(context(), "10001");
    }

    /** A buyer logs in on her own phone and writes to the merchant. */
    public static void buyerSays(String buyer, String text) throws Exception {
        post("im/login", "access_token", buyer + "-token", "username", buyer, "password", "buyer123");
        post("im/publish", "access_token", buyer + "-token", "to", "10001", "text", text, "messageId", "1");
    }

    /** The server replacement refuses the token: a request with it gets 401. */
    public static void assertRefused(String token) {
        IOException e = org.junit.Assert.assertThrows(IOException.class, () -> post("im/open_recently", "access_token", token));
        org.junit.Assert.assertTrue(e.getMessage(), e.getMessage().contains(": 401 "));
    }

    /** Fills the login screen's fields and taps login. */
    public static <T extends Activity> T submitLogin(T screen, String user, String password) {
        ((TextView) screen.findViewById(R.id.login_name)).setText(user);
        ((TextView) screen.findViewById(R.id.login_pwd)).setText(password);
        screen.findViewById(R.id.login).performClick();
        return screen;
    }

    /** Taps a tab of the main screen as a finger would and lets its fragment show. */
    public static void tapTab(MainActivity main, int index) {
        main.<TabHost>findViewById(android.R.id.tabhost).getTabWidget().getChildTabViewAt(index).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        settle(500);
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger pulls the view down far and lets go. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 300, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        advance(100);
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

    /** Draws the activity's window into a PNG under target/, as a frame does (measure, layout, pre-draw, draw). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        root.getViewTreeObserver().dispatchOnPreDraw(); // as a frame does: e.g. a centred single-line TextView scrolls its text into view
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

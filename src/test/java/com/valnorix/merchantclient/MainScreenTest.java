package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valnorix.merchantclient.activity.LoginActivity;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.activity.WebActivity;
import com.valnorix.merchantclient.fragment.ImContactFragment;
import com.valnorix.merchantclient.fragment.RecentChatFragment;
import com.valnorix.merchantclient.fragment.SettingFragment;
import com.valnorix.merchantclient.fragment.ShopFragment;
import com.valnorix.merchantclient.im.ImWebSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** Logs in through the login screen as the app does and follows to the main screen, its chats loaded. */
    public static MainActivity login() throws Exception {
        LoginActivity login = AppHarness.launch(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.login_name)).setText("huahua");
        ((TextView) login.findViewById(R.id.login_pwd)).setText("shop123");
        login.findViewById(R.id.login).performClick();
        assertTrue(AppHarness.waitFor(login::isFinishing, 10000));
        MainActivity main = (MainActivity) AppHarness.follow();
        assertTrue(AppHarness.waitFor(() -> chats(main).listView.getCount() > 1
                && ImWebSocketClient.getInstance().isConnected(), 10000));
        return main;
    }

    public static RecentChatFragment chats(Activity main) {
        return (RecentChatFragment) ((MainActivity) main).getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.tab_chat));
    }

    /** A form POST to the server replacement, as another client (e.g. a buyer's phone) sends it. */
    public static String post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server.apiUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }

    /** A buyer logs in on another phone and writes to the merchant. */
    public static void buyerSays(String buyer, String text) throws Exception {
        post("im/login", "access_token", "buyer-" + buyer, "username", buyer, "password", "buyer123");
        post("im/publish", "access_token", "buyer-" + buyer, "to", "10001", "text", text, "messageId", "1");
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
        AppHarness.advance(100);
    }

    private static void tap(MainActivity main, int tab) {
        main.<android.widget.TabHost>findViewById(android.R.id.tabhost).getTabWidget().getChildTabViewAt(tab).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        AppHarness.settle(500);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tabsShowTheirFragmentsTitleAndBadge() throws Exception {
        AppHarness.server.data.getAsJsonObject("config").addProperty("shop_wap_page_url", "shop/fromconf");
        MainActivity main = login();
        TextView badge = main.findViewById(R.id.tab_msg);
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(main.getString(R.string.tab_chat), title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
        AppHarness.screenshot(main, "main_chat");

        tap(main, 1);
        assertEquals(main.getString(R.string.tab_contact), title(main));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(title(main)) instanceof ImContactFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
        AppHarness.settle(1500);
        AppHarness.screenshot(main, "main_contact");

        tap(main, 2);
        ShopFragment shop = (ShopFragment) main.getSupportFragmentManager().findFragmentByTag(title(main));
        assertEquals(AppHarness.server.baseUrl() + "shop/fromconf", shop.getArguments().getString("url"));
        assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());
        AppHarness.screenshot(main, "main_shop");

        tap(main, 3);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(title(main)) instanceof SettingFragment);
        assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());
        AppHarness.screenshot(main, "main_setting");

        tap(main, 0);
        assertEquals(main.getString(R.string.tab_chat), title(main));
    }

    /** The merchant (on another device) writes to n more buyers, so the chat list outgrows the screen. */
    static void merchantWritesToMoreBuyers(int n) throws Exception {
        java.util.Map<String, com.google.gson.JsonObject> users =
                org.robolectric.util.ReflectionHelpers.getField(AppHarness.server, "users");
        post("im/login", "access_token", "shop-pc", "username", "huahua", "password", "shop123");
        for (int i = 0; i < n; i++) {
            com.google.gson.JsonObject buyer = users.get("20002").deepCopy();
            buyer.addProperty("user_id", "2100" + i);
            buyer.addProperty("nickname", "买家" + i);
            users.put("2100" + i, buyer);
            post("im/publish", "access_token", "shop-pc", "to", "2100" + i, "text", "到货了", "messageId", "1");
        }
    }

    @Test
    public void titleTapScrollsToTopAndChatTabTapToTheFirstUnread() throws Exception {
        merchantWritesToMoreBuyers(8);
        MainActivity main = login();
        android.widget.ListView list = chats(main).listView;
        assertEquals(0, list.getFirstVisiblePosition()); // the newest chat shows after the first load
        tap(main, 0);
        AppHarness.advance(1000);
        assertEquals(main.getString(R.string.tab_chat), title(main));
        assertEquals("30001", ((com.valnorix.merchantclient.im.ImListResponse.ImChatUser) list.getItemAtPosition(8)).uid);
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 8); // at the list end
        main.findViewById(R.id.title).performClick();
        AppHarness.advance(1000);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void badgeFollowsTheImSocket() throws Exception {
        MainActivity main = login();
        for (int i = 0; i < 97; i++) {
            buyerSays("alan", "在吗" + i);
        }
        TextView badge = main.findViewById(R.id.tab_msg);
        assertTrue(AppHarness.waitFor(() -> "N".contentEquals(badge.getText()), 10000));
    }

    @Test
    public void resumingTheMainScreenLeavesTheOpenChatOnTheSocket() throws Exception {
        UserPrefs.userId = UserPrefs.accessToken = null;
        UserPrefs.setAccessToken(AppHarness.context(), "t1");
        UserPrefs.setUserId(AppHarness.context(), "10001");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHarness.waitFor(ImWebSocketClient::isConnected, 10000));
        ImWebSocketClient.changeUser("20001"); // the chat with 小美 is opened (and read)
        screen.pause().resume();
        assertEquals("0", ImWebSocketClient.getCurrentUserId());
        TextView badge = screen.get().findViewById(R.id.tab_msg);
        assertTrue(AppHarness.waitFor(() -> "2".contentEquals(badge.getText()), 10000));
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        AppHarness.server.data.getAsJsonObject("config").addProperty("android_versioncode", 99);
        MainActivity main = login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sure_button).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppHarness.server.baseUrl() + "apk/merchantclient.apk", view.getDataString());
    }

    @Test
    public void notificationRoutesToThePushedPage() throws Exception {
        buyerSays("xiaomei", "还有货吗");
        UserPrefs.setAccessToken(AppHarness.context(), "t1");
        UserPrefs.setUserId(AppHarness.context(), "10001");
        AppHarness.advance(2000);
        MainActivity main = AppHarness.launch(MainActivity.class, new Intent()
                .putExtra("source", "notifity").putExtra("pid", "1").putExtra("type", "im"));
        assertTrue(AppHarness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppHarness.server.baseUrl() + "wap/chat/?toid=20001", web.getStringExtra("url"));
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = login();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出花花", ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginElsewhereKicksOutToLogin() throws Exception {
        MainActivity main = login();
        post("im/login", "access_token", "other-phone", "username", "huahua", "password", "shop123");
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你的账号已在另一台设备上登录",
                ((TextView) dialog.findViewById(R.id.promote_comment)).getText().toString());
        assertFalse(UserPrefs.isLoggedIn(main));
        dialog.findViewById(R.id.sure_button).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

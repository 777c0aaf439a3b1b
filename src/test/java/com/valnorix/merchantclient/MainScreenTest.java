/*
 * Tests the main screen after a real login against the harness server. It covers tab switching
 * (title, search visibility, badge and a shop URL taken from the server config), scrolling on
 * title and chat-tab taps, the unread badge following IM socket traffic, resuming, the update
 * dialog, back to exit, and a kick-out caused by a login elsewhere. login() is the shared entry
 * point and returns only once the chat list has rows and the IM socket is connected, so each test
 * starts from a loaded screen. setUp resets the app and starts the server, and tearDown stops it.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorix.merchantclient.activity.LoginActivity;
import com.valnorix.merchantclient.activity.MainActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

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
        LoginActivity login = AppHarness.submitLogin(AppHarness.launch(LoginActivity.class, new Intent()), "huahua", "shop123");
        // Success is seen as the login screen finishing; follow then yields the screen it started,
        // which a successful login makes the main screen.
        assertTrue(AppHarness.waitFor(login::isFinishing, 10000));
        MainActivity main = (MainActivity) AppHarness.follow();
        // More than one row is needed because the list count includes a footer row, so a count of
        // one would be an empty list.
        assertTrue(AppHarness.waitFor(() -> chats(main).listView.getCount() > 1
                && ImWebSocketClient.getInstance().isConnected(), 10000));
        return main;
    }

    public static RecentChatFragment chats(Activity main) {
        // Each tab fragment is tagged with its tab's title string, so the chat fragment is found
        // by tab_chat; the tab test looks fragments up by the shown title in the same way.
        return (RecentChatFragment) ((MainActivity) main).getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.tab_chat));
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tabsShowTheirFragmentsTitleAndBadge() throws Exception {
        // The config is changed before login so that the shop tab's URL is built from it; the URL
        // expected later is the server's base URL plus this relative path.
        AppHarness.server.data.getAsJsonObject("config").addProperty("shop_wap_page_url", "shop/fromconf");
        MainActivity main = login();
        TextView badge = main.findViewById(R.id.tab_msg);
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(main.getString(R.string.tab_chat), title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
        AppHarness.screenshot(main, "main_chat");
        Map<String, JsonObject> devices = ReflectionHelpers.getField(AppHarness.server, "devices");
        // The device record reaches the server some time after login, so the test waits for user
        // 10001's entry before it checks the reported version name.
        assertTrue(AppHarness.waitFor(() -> devices.get("10001") != null, 5000));
        assertEquals(ValnorixApplication.versionName, devices.get("10001").get("version").getAsString());

        // Tab indexes run 0 chat, 1 contact, 2 shop, 3 setting; the search button is expected only
        // on the first two.
        AppHarness.tapTab(main, 1);
        assertEquals(main.getString(R.string.tab_contact), title(main));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(title(main)) instanceof ImContactFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
        AppHarness.settle(1500);
        AppHarness.screenshot(main, "main_contact");

        AppHarness.tapTab(main, 2);
        ShopFragment shop = (ShopFragment) main.getSupportFragmentManager().findFragmentByTag(title(main));
        assertEquals(AppHarness.server.baseUrl() + "shop/fromconf", shop.getArguments().getString("url"));
        assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());
        AppHarness.screenshot(main, "main_shop");

        AppHarness.tapTab(main, 3);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(title(main)) instanceof SettingFragment);
        assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());
        AppHarness.screenshot(main, "main_setting");

        AppHarness.tapTab(main, 0);
        assertEquals(main.getString(R.string.tab_chat), title(main));
    }

    /** The merchant (on another device) writes to n more buyers, so the chat list outgrows the screen. */
    static void merchantWritesToMoreBuyers(int n) throws Exception {
        // The server's user map is read by reflection so that new buyers can be added directly.
        java.util.Map<String, com.google.gson.JsonObject> users =
                org.robolectric.util.ReflectionHelpers.getField(AppHarness.server, "users");
        // The merchant logs in as a second client with the token shop-pc, leaving the phone's
        // later login separate.
        AppHarness.post("im/login", "access_token", "shop-pc", "username", "huahua", "password", "shop123");
        for (int i = 0; i < n; i++) {
            // For each i, buyer 20002's record is cloned under id "2100" + i (21000, 21001, ...)
            // so that the publish has a known recipient; with n = 8 that gives eight new chats.
            com.google.gson.JsonObject buyer = users.get("20002").deepCopy();
            buyer.addProperty("user_id", "2100" + i);
            buyer.addProperty("nickname", "买家" + i);
            users.put("2100" + i, buyer);
            AppHarness.post("im/publish", "access_token", "shop-pc", "to", "2100" + i, "text", "到货了", "messageId", "1");
        }
    }

    @Test
    public void titleTapScrollsToTopAndChatTabTapToTheFirstUnread() throws Exception {
        // The extra chats are written before login so they are already in the first load and make
        // the list taller than the screen.
        merchantWritesToMoreBuyers(8);
        MainActivity main = login();
        android.widget.ListView list = chats(main).listView;
        assertEquals(0, list.getFirstVisiblePosition()); // the newest chat shows after the first load
        // Tapping the chat tab while it is already shown scrolls the list; the advance lets the
        // scroll run.
        AppHarness.tapTab(main, 0);
        AppHarness.advance(1000);
        assertEquals(main.getString(R.string.tab_chat), title(main));
        // The test expects user 30001 at position 8, after the eight new chats, and expects the
        // list to have scrolled down far enough to show it.
        assertEquals("30001", ((com.valnorix.merchantclient.im.ImListResponse.ImChatUser) list.getItemAtPosition(8)).uid);
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 8); // at the list end
        // A click on the title scrolls back to position 0.
        main.findViewById(R.id.title).performClick();
        AppHarness.advance(1000);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void badgeFollowsTheImSocket() throws Exception {
        MainActivity main = login();
        // 97 further buyer messages raise the unread count, after which the badge is expected to
        // read "N" rather than a number.
        for (int i = 0; i < 97; i++) {
            AppHarness.buyerSays("alan", "在吗" + i);
        }
        TextView badge = main.findViewById(R.id.tab_msg);
        assertTrue(AppHarness.waitFor(() -> "N".contentEquals(badge.getText()), 10000));
    }

    @Test
    public void resumingTheMainScreenLeavesTheOpenChatOnTheSocket() throws Exception {
        // The user is stored as logged in with a token, and the screen is built directly instead
        // of through the login screen.
        AppHarness.loggedIn("t1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHarness.waitFor(ImWebSocketClient::isConnected, 10000));
        // changeUser marks a chat as open; pause and resume must then reset the socket's current
        // user to "0", and the badge should settle at 2.
        ImWebSocketClient.changeUser("20001"); // the chat with 小美 is opened (and read)
        screen.pause().resume();
        assertEquals("0", ImWebSocketClient.getCurrentUserId());
        TextView badge = screen.get().findViewById(R.id.tab_msg);
        assertTrue(AppHarness.waitFor(() -> "2".contentEquals(badge.getText()), 10000));
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        // With version code 99 on the server, login is expected to end in the update dialog;
        // confirming it starts ACTION_VIEW on the APK path under the server's base URL.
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
    public void backTwiceExits() throws Exception {
        MainActivity main = login();
        // The same ACTION_DOWN event is dispatched twice: the first only shows the hint toast, and
        // the second finishes the screen.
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
        String token = UserPrefs.getAccessToken(main);
        // A second login for the same user under the token other-phone is expected to invalidate
        // the phone's token, which assertRefused then checks.
        AppHarness.post("im/login", "access_token", "other-phone", "username", "huahua", "password", "shop123");
        AppHarness.assertRefused(token);
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你的账号已在另一台设备上登录",
                ((TextView) dialog.findViewById(R.id.promote_comment)).getText().toString());
        // The user is already logged out before the dialog is confirmed; confirming only finishes
        // the screen and opens login.
        assertFalse(UserPrefs.isLoggedIn(main));
        dialog.findViewById(R.id.sure_button).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Covers the settings tab in the main screen and the screens it opens: about, account,
 * notification and push-type settings. Each test resets the app, starts the stub server and logs
 * in with token "t9"; tearDown stops the server. Tests tap rows and checkboxes, then check the
 * activity started, the values stored through UserPrefs, the toasts shown or the broadcast sent.
 * Several screens load their values from the server first, so the helpers wait for a loaded sign
 * before anything is changed.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnorix.merchantclient.activity.AboutActivity;
import com.valnorix.merchantclient.activity.AccountSettingActivity;
import com.valnorix.merchantclient.activity.LoginActivity;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.activity.NotifitySettingActivity;
import com.valnorix.merchantclient.activity.PushTypeSettingActivity;
import com.valnorix.merchantclient.http.HttpApiImpl;
import com.valnorix.merchantclient.im.ImWebSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/**
 * Robolectric's NATIVE graphics mode draws views with real rendering, so the screenshots taken
 * below contain drawn views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.loggedIn("t9");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Every toggle on these screens is a CheckBox, so lookups by id are cast in one place.
     */
    private static CheckBox box(android.app.Activity a, int id) {
        return (CheckBox) a.findViewById(id);
    }

    @Test
    public void settingTabOpensScreensAndClearsCache() throws Exception {
        MainActivity main = AppHarness.launch(MainActivity.class, new Intent());
        // Tab index 3 is the settings tab.
        AppHarness.tapTab(main, 3);
        AppHarness.screenshot(main, "settings");
        // Launching the main screen may already have recorded started activities; clearing them
        // makes each nextStarted in the loop return the one its row tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Each row pairs a settings row id with the activity its tap must start.
        Object[][] rows = {{R.id.setting_notifity, NotifitySettingActivity.class},
                {R.id.setting_account, AccountSettingActivity.class}, {R.id.setting_about, AboutActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), AppHarness.nextStarted().getComponent().getClassName());
        }

        File cached = new File(main.getCacheDir(), "page.html");
        // A file in the cache dir and one in app_webview under the app's data dir; the clean must
        // remove the cache file and the whole app_webview folder.
        File web = new File(main.getFilesDir().getParentFile(), "app_webview/Cookies");
        web.getParentFile().mkdirs();
        assertTrue(cached.createNewFile() && web.createNewFile());
        main.findViewById(R.id.setting_clean).performClick();
        assertTrue(AppHarness.waitFor(() -> "缓存清理完成".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Exactly two toasts are expected for the clean, the last being the completion text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(cached.exists());
        assertFalse(web.getParentFile().exists());
    }

    @Test
    public void aboutShowsVersionAndDescription() throws Exception {
        AboutActivity a = AppHarness.launch(AboutActivity.class, new Intent());
        AppHarness.screenshot(a, "about");
        // The expected text is the version label string followed directly by the package's
        // versionName.
        String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        assertEquals(a.getString(R.string.im_about_label_version) + version,
                ((TextView) a.findViewById(R.id.version)).getText().toString());
        assertEquals(a.getString(R.string.im_about_des), ((TextView) a.findViewById(R.id.des)).getText().toString());
    }

    private AccountSettingActivity openAccount() {
        AccountSettingActivity a = AppHarness.launch(AccountSettingActivity.class, new Intent());
        // A non-empty nickname is the sign that the account data has loaded; before it, the state
        // checkboxes are not yet set.
        assertTrue(AppHarness.waitFor(() -> ((TextView) a.findViewById(R.id.account_nickname)).length() > 0, 5000));
        return a;
    }

    @Test
    public void accountShowsAndSavesOnlineState() throws Exception {
        AccountSettingActivity a = openAccount();
        AppHarness.screenshot(a, "account");
        assertEquals("花花小店", ((TextView) a.findViewById(R.id.account_nickname)).getText().toString());
        // The stub account starts online.
        assertTrue(box(a, R.id.online_check).isChecked());
        // The online and offline rows act as a pair: choosing one unchecks the other.
        a.findViewById(R.id.state_offline).performClick();
        assertTrue(box(a, R.id.offline_check).isChecked());
        assertFalse(box(a, R.id.online_check).isChecked());
        a.findViewById(R.id.title_save).performClick();
        assertTrue(AppHarness.waitFor(a::isFinishing, 5000));
        // A fresh screen must also show offline, so the choice outlived the screen that saved it.
        AccountSettingActivity again = openAccount();
        assertTrue(box(again, R.id.offline_check).isChecked());
        assertFalse(box(again, R.id.online_check).isChecked());
    }

    /**
     * Logout asks first: the tap opens a dialog with the logout tip, and only its sure button goes
     * on.
     */
    private static void confirmLogout(AccountSettingActivity a) {
        a.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.im_setting_logout_tips),
                ((TextView) dialog.findViewById(R.id.promote_comment)).getText().toString());
        dialog.findViewById(R.id.sure_button).performClick();
    }

    @Test
    public void logoutAsksThenClearsLoginAndOpensLogin() throws Exception {
        AccountSettingActivity a = openAccount();
        confirmLogout(a);
        assertTrue(AppHarness.waitFor(a::isFinishing, 5000));
        assertEquals(LoginActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        // Both the stored login flag and the access token are cleared.
        assertFalse(UserPrefs.isLoggedIn(a));
        assertNull(UserPrefs.getAccessToken(a));
        // The old token and one never issued must both now be refused by the stub server.
        AppHarness.assertRefused("t9");
        AppHarness.assertRefused("never-issued");
        // The logout is also announced by a broadcast with this action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.meilshuo.merchant.action.user_logout".equals(i.getAction())));
    }

    @Test
    public void failedLogoutStaysLoggedInAndSays() throws Exception {
        AccountSettingActivity a = openAccount();
        // A second stub server is started only for its address and stopped at once, so the account
        // requests go to an address with nothing listening and the logout call fails.
        StubServer gone = StubServer.start();
        HttpApiImpl.accountUrl = gone.apiUrl();
        gone.stop();
        confirmLogout(a);
        assertTrue(AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(a.getString(R.string.im_setting_logout_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(UserPrefs.isLoggedIn(a));
        // After the failed logout the IM connection is expected to be up again within 5 s.
        assertTrue(AppHarness.waitFor(ImWebSocketClient::isConnected, 5000));
    }

    private NotifitySettingActivity openNotifity() {
        NotifitySettingActivity a = AppHarness.launch(NotifitySettingActivity.class, new Intent());
        // A checked notification box is the sign that the settings have loaded.
        assertTrue(AppHarness.waitFor(() -> box(a, R.id.checkbox_state).isChecked(), 5000));
        return a;
    }

    @Test
    public void notificationSettingsSaveAndRestartPush() throws Exception {
        // Storing "0" before the screen opens makes the sound box start unchecked, which the first
        // check relies on.
        UserPrefs.putPreference(AppHarness.context(), "sound", "0");
        NotifitySettingActivity a = openNotifity();
        AppHarness.screenshot(a, "notifity");
        assertFalse(box(a, R.id.checkbox_sound).isChecked());
        assertTrue(box(a, R.id.checkbox_vibration).isChecked());
        assertFalse(box(a, R.id.checkbox_disturb).isChecked());
        box(a, R.id.checkbox_sound).setChecked(true);
        box(a, R.id.checkbox_vibration).setChecked(false);
        box(a, R.id.checkbox_disturb).setChecked(true);
        // The save button is visible once settings have been changed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_save).getVisibility());
        a.findViewById(R.id.title_save).performClick();
        assertTrue(AppHarness.waitFor(a::isFinishing, 5000));
        assertEquals("1", UserPrefs.getPreference(a, "sound"));
        assertEquals("0", UserPrefs.getPreference(a, "vibration"));
        // Saving restarts push: the next started service must resolve to PushService.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(),
                a.getPackageManager().resolveService(push, 0).serviceInfo.name);
        // A freshly opened screen shows do-not-disturb checked, so that setting was kept too.
        assertTrue(box(openNotifity(), R.id.checkbox_disturb).isChecked());
    }

    @Test
    public void notificationOffHidesSoundRows() throws Exception {
        NotifitySettingActivity a = openNotifity();
        // Turning notifications off hides the sound and vibration rows.
        box(a, R.id.checkbox_state).setChecked(false);
        assertEquals(View.GONE, a.findViewById(R.id.notifity_sound).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.notifity_vibration).getVisibility());
        // With the server stopped, the do-not-disturb update fails: the screen stays open with an
        // error toast, yet the "notifity" preference already holds "0".
        AppHarness.stopServer();
        a.findViewById(R.id.title_save).performClick();
        assertTrue(AppHarness.waitFor(() -> "更新免打扰失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(a.isFinishing());
        assertEquals("0", UserPrefs.getPreference(a, "notifity"));
    }

    @Test
    public void pushTypesLoadAndSave() throws Exception {
        NotifitySettingActivity n = openNotifity();
        n.findViewById(R.id.notifity_types).performClick();
        // The push-types row starts PushTypeSettingActivity, which follow hands back.
        PushTypeSettingActivity a = (PushTypeSettingActivity) AppHarness.follow();
        // Sync checked marks the load; the defaults are order and user on, public off.
        assertTrue(AppHarness.waitFor(() -> box(a, R.id.checkbox_sync).isChecked(), 5000));
        assertTrue(box(a, R.id.checkbox_order).isChecked());
        assertTrue(box(a, R.id.checkbox_user).isChecked());
        assertFalse(box(a, R.id.checkbox_public).isChecked());
        box(a, R.id.checkbox_public).setChecked(true);
        box(a, R.id.checkbox_sync).setChecked(false);
        a.findViewById(R.id.title_save).performClick();
        assertTrue(AppHarness.waitFor(a::isFinishing, 5000));
        // The pause gives the save time to complete before a new screen reads the values back.
        AppHarness.settle(500);
        PushTypeSettingActivity again = AppHarness.launch(PushTypeSettingActivity.class, new Intent());
        assertTrue(AppHarness.waitFor(() -> box(again, R.id.checkbox_public).isChecked(), 5000));
        assertFalse(box(again, R.id.checkbox_sync).isChecked());
    }
}

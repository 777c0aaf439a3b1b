/*
 * Checks the recent-chat fragment against the stub server: ordering, opening a chat, paging with a
 * footer, pull to refresh, the long-press menu, live pushes and the connection tip. open() logs in
 * and takes the fragment through MainScreenTest. row() flattens an adapter item to "uid nickname
 * message unread" so one assert covers a whole row, and badge() reads the unread total on the
 * message tab.
 */
package com.valnorix.merchantclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.MainScreenTest;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.im.ImActivity;
import com.valnorix.merchantclient.im.ImWebSocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecentChatTest {
    MainActivity main;
    RecentChatFragment chats;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    private void open() throws Exception {
        main = MainScreenTest.login();
        chats = MainScreenTest.chats(main);
    }

    private String row(int i) {
        return chats.adapter.getItemAt(i).uid + " " + chats.adapter.getItemAt(i).nickname + " "
                + chats.adapter.getItemAt(i).getMessageInfo().message + " " + chats.adapter.getItemAt(i).msgNum;
    }

    private String badge() {
        return ((TextView) main.findViewById(R.id.tab_msg)).getText().toString();
    }

    @Test
    public void listsChatsNewestFirstAndOpensOneOnTap() throws Exception {
        open();
        assertEquals(3, chats.adapter.getCount());
        // Newest first: the public account's order notice leads, then 阿兰, then 小美 with two unread.
        assertEquals("30001 花花通知 您有一笔新订单待发货 1", row(0));
        assertEquals("20002 阿兰 请问包邮吗？ 1", row(1));
        assertEquals("20001 小美 好的，我下单了[爱心] 2", row(2));
        // Position 3 is the footer past the three rows, and tapping it must start nothing.
        chats.listView.performItemClick(null, 3, 3); // the footer
        assertNull(shadowOf(main).getNextStartedActivity());
        chats.listView.performItemClick(null, 2, 2);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("toId"));
        assertEquals("user", chat.getStringExtra("utype"));
        // Opening 小美's chat clears the unread count on her row.
        assertEquals(0, chats.adapter.getItemAt(2).msgNum);
    }

    @Test
    public void loadsMoreAtTheEndUntilFinishedAlsoAfterAFailure() throws Exception {
        // A page size of 2 leaves the third chat for a second page.
        UserPrefs.pageSize = 2;
        open();
        assertEquals(2, chats.adapter.getCount());
        View panel = chats.loadMoreView.findViewById(R.id.loadmorepanel);
        // With the server down, the first load-more attempt fails. The wait checks that the
        // request's loading flag is cleared, so a later scroll can try again.
        AppHarness.stopServer();
        // Scroll state 0 is SCROLL_STATE_IDLE, the state in which the listener asks for the next
        // page.
        chats.scrollListener.onScrollStateChanged(chats.listView, 0);
        assertTrue(AppHarness.waitFor(() -> !chats.openRecentlyRequest.loading, 10000));
        AppHarness.restartServer();
        chats.scrollListener.onScrollStateChanged(chats.listView, 0);
        // The panel shows while the second request runs. It hides once the third row arrives and
        // noMore is set.
        assertTrue(panel.isShown());
        assertTrue(AppHarness.waitFor(() -> chats.adapter.getCount() == 3, 10000));
        assertTrue(chats.openRecentlyRequest.noMore);
        assertFalse(panel.isShown());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        open();
        // Unsubscribing 20002 on the server means the refreshed list should drop 阿兰's row.
        AppHarness.post("im/unsubscribe", "access_token", UserPrefs.getAccessToken(main), "to", "20002");
        AppHarness.pull(chats.refreshView);
        assertTrue(AppHarness.waitFor(() -> chats.adapter.getCount() == 2, 10000));
        assertFalse(chats.adapter.hasItem("20002"));
        assertFalse(chats.refreshView.isRefreshing());
    }

    @Test
    public void longPressMenuDeletesOrViewsAChat() throws Exception {
        open();
        // The badge of 4 is the sum of the unread counts, 1 + 1 + 2. Deleting 小美's chat and her 2
        // unread leaves 2.
        assertEquals("4", badge());
        // The long press records the row the context menu is for. Menu item 1 deletes that chat
        // and item 2 opens it.
        chats.longClickListener.onItemLongClick(chats.listView, null, 2, 2);
        chats.onContextItemSelected(new RoboMenuItem(1));
        assertTrue(AppHarness.waitFor(() -> chats.adapter.getCount() == 2, 10000));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(chats.adapter.hasItem("20001"));
        assertEquals("2", badge());
        // After the delete, position 0 is still 花花通知, uid 30001.
        chats.longClickListener.onItemLongClick(chats.listView, null, 0, 0);
        chats.onContextItemSelected(new RoboMenuItem(2));
        assertEquals("30001", shadowOf(main).getNextStartedActivity().getStringExtra("toId"));
    }

    @Test
    public void talkListPushUpdatesTheListLive() throws Exception {
        open();
        AppHarness.buyerSays("xiaomei", "再来一件");
        // 小美 had 2 unread, so a new message moves her row to the top with 3. The row count stays 3
        // because her existing row is updated, not added.
        assertTrue(AppHarness.waitFor(() -> row(0).equals("20001 小美 再来一件 3"), 10000));
        assertEquals(3, chats.adapter.getCount());
        com.valnorix.merchantclient.im.ChatTest.buyerSendsPicture();
        // A picture message is summarised as [图片] and raises her unread count to 4.
        assertTrue(AppHarness.waitFor(() -> row(0).equals("20001 小美 [图片] 4"), 10000));
    }

    @Test
    public void noNetworkShowsTheTipAndItsReturnReconnects() throws Exception {
        open();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION tells the app the
        // network is gone.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.settle(500);
        assertEquals(View.VISIBLE, chats.networkTips.getVisibility());
        assertEquals(main.getString(R.string.im_network_tips), chats.networkTips.getText().toString());
        assertFalse(ImWebSocketClient.getInstance().isConnected());
        // This unsubscribe happens while offline. It only shows up, as a count of 2, if coming
        // back online also reloads the list.
        AppHarness.post("im/unsubscribe", "access_token", UserPrefs.getAccessToken(main), "to", "20002");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHarness.waitFor(() -> ImWebSocketClient.getInstance().isConnected()
                && chats.adapter.getCount() == 2, 10000));
        assertEquals(View.GONE, chats.networkTips.getVisibility());
    }

    @Test
    public void droppedSocketShowsTheReconnectTipAndRetries() throws Exception {
        open();
        // Stopping the server drops the socket. settle and advance let the close and the
        // fragment's delayed update run.
        AppHarness.stopServer();
        AppHarness.settle(1000);
        AppHarness.advance(500);
        assertEquals(View.VISIBLE, chats.networkTips.getVisibility());
        assertEquals(main.getString(R.string.im_connect_close), chats.networkTips.getText().toString());
        AppHarness.restartServer();
        // Moving the clock on 7 seconds lets the fragment's retry reach the restarted server.
        AppHarness.advance(7000);
        assertTrue(AppHarness.waitFor(() -> ImWebSocketClient.getInstance().isConnected()
                && chats.networkTips.getVisibility() == View.GONE, 10000));
    }
}

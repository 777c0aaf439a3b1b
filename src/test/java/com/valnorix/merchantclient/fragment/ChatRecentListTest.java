/*
 * Drives one logged-in session through the recent-chat list. A row is tapped to open its chat, a
 * message is sent there, and buyers then reply through the harness. After each step the test polls
 * the list fragment's adapter until the row keyed by that peer's uid shows the new text.
 */
package com.valnorix.merchantclient.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.MainScreenTest;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.im.ChatTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recent-chats list follows what is sent and received on the chat screen opened from it. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecentListTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.resetApp();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Reads the newest message text of the row keyed by uid. The result of getItemByKey is used
     * without a check, so the row must already be in the list.
     */
    private static String last(RecentChatFragment chats, String uid) {
        return chats.adapter.getItemByKey(uid).getMessageInfo().message;
    }

    @Test
    public void recentRowsFollowSentAndReceivedMessages() throws Exception {
        MainActivity main = MainScreenTest.login();
        RecentChatFragment chats = MainScreenTest.chats(main);
        chats.listView.performItemClick(null, 2, 2); // 小美's row
        // The harness hands over the chat activity the tap started. The title wait below makes
        // sure the peer has loaded before any text is typed.
        Activity chat = AppHarness.follow();
        ChatTest.await(() -> ((TextView) chat.findViewById(R.id.title)).getText().length() > 0);
        ((TextView) chat.findViewById(R.id.im_msg)).setText("明天发顺丰");
        chat.findViewById(R.id.im_send).performClick();
        ChatTest.await(() -> "明天发顺丰".equals(last(chats, "20001")));
        AppHarness.buyerSays("xiaomei", "好的谢谢");
        ChatTest.await(() -> "好的谢谢".equals(last(chats, "20001")));
        AppHarness.buyerSays("alan", "包邮吗");
        ChatTest.await(() -> "包邮吗".equals(last(chats, "20002")));
        // 阿兰's row starts with one unread message in the seeded list. His new message raises the
        // count to 2, because only 小美's chat is open.
        assertEquals(2, chats.adapter.getItemByKey("20002").msgNum);
    }
}

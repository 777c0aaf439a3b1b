package com.valnorix.merchantclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.MainScreenTest;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.im.ChatTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The recent-chats list follows what is sent and received on the chat screen opened from it. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecentListTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        ChatTest.resetIm();
    }

    @After
    public void tearDown() {
        RecentChatFragment.instances.clear();
        AppHarness.stopServer();
        ChatTest.resetIm();
    }

    private static void await(BooleanSupplier done) {
        assertTrue(AppHarness.waitFor(() -> {
            AppHarness.advance(50);
            return done.getAsBoolean();
        }, 10000));
    }

    private static String last(RecentChatFragment chats, String uid) {
        return chats.adapter.getItemByKey(uid).getMessageInfo().message;
    }

    private static void buyerSays(String user, String text) throws Exception {
        MainScreenTest.post("im/login", "access_token", user + "-token", "username", user, "password", "buyer123");
        MainScreenTest.post("im/publish", "access_token", user + "-token", "to", "10001", "text", text, "messageId", "1");
    }

    @Test
    public void recentRowsFollowSentAndReceivedMessages() throws Exception {
        MainActivity main = MainScreenTest.login();
        RecentChatFragment chats = MainScreenTest.chats(main);
        chats.listView.performItemClick(null, 2, 2); // 小美's row
        Activity chat = AppHarness.follow();
        await(() -> ((TextView) chat.findViewById(R.id.title)).getText().length() > 0);
        ((TextView) chat.findViewById(R.id.im_msg)).setText("明天发顺丰");
        chat.findViewById(R.id.im_send).performClick();
        await(() -> "明天发顺丰".equals(last(chats, "20001")));
        buyerSays("xiaomei", "好的谢谢");
        await(() -> "好的谢谢".equals(last(chats, "20001")));
        buyerSays("alan", "包邮吗");
        await(() -> "包邮吗".equals(last(chats, "20002")));
        assertEquals(2, chats.adapter.getItemByKey("20002").msgNum);
    }
}

/*
 * Exercises the contacts tab against the stub server. open() logs in, switches to tab 1, finds
 * ImContactFragment by its tab tag and waits until groups exist and nothing is loading. Tests then
 * read group and child views straight from the adapter, click through the ExpandableListView and
 * check the intents that start. Other tests edit AppHarness.server.data and pull to refresh, to
 * see how the fragment handles empty, failing and partial answers.
 */
package com.valnorix.merchantclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;
import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.MainScreenTest;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.http.HttpApiImpl;
import com.valnorix.merchantclient.im.ImActivity;
import com.valnorix.merchantclient.model.ImageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactTest {
    /**
     * These three fields are set by open(), so every test calls it before touching them.
     */
    MainActivity main;
    ImContactFragment contacts;
    ExpandableListView list;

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
        AppHarness.tapTab(main, 1);
        contacts = (ImContactFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_contact));
        list = contacts.getView().findViewById(R.id.listview);
        // The wait covers three things: groups present, no adapter load and no page load. This
        // keeps assertions from racing a request that is still running, with a ten-second limit.
        assertTrue(AppHarness.waitFor(() -> contacts.adapter.getGroupCount() > 0 && !contacts.adapter.isLoading()
                && !contacts.pageState.loading, 10000));
    }

    /**
     * Builds one "name count;" entry per group by asking the adapter for each group view instead
     * of the list's on-screen children. Groups that are collapsed or off screen are included too.
     */
    private String groups() {
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < contacts.adapter.getGroupCount(); g++) {
            View v = contacts.adapter.getGroupView(g, false, null, list);
            s.append(((TextView) v.findViewById(R.id.group_name)).getText()).append(' ')
                    .append(((TextView) v.findViewById(R.id.group_count)).getText()).append(';');
        }
        return s.toString();
    }

    /**
     * Passing no convertView makes the adapter inflate a new row, so each call shows that child's
     * current data.
     */
    private View child(int g, int c) {
        return contacts.adapter.getChildView(g, c, false, null, list);
    }

    @Test
    public void groupsListMembersWithMarksAndOpenThem() throws Exception {
        open();
        // The five groups come in server order, each with its member count. For example, 星标客户 has
        // the single starred buyer.
        assertEquals("最近联系人 2;星标客户 1;全部客户 2;公众号 1;黑名单 1;", groups());
        // While nothing is expanded, flat position 1 is the second group header.
        list.performItemClick(null, 1, 1); // expands 星标客户
        assertTrue(list.isGroupExpanded(1));
        AppHarness.screenshot(main, "main_contact_open");
        View xiaomei = child(1, 0);
        assertEquals("小美", ((TextView) xiaomei.findViewById(R.id.username)).getText().toString());
        assertEquals(View.VISIBLE, xiaomei.findViewById(R.id.star).getVisibility());
        // Group 4, 黑名单, shows the blacker mark on its member. Group 2's child 1 is 阿兰, who is not
        // starred, so the star is GONE.
        assertEquals(View.VISIBLE, child(4, 0).findViewById(R.id.blacker).getVisibility());
        assertEquals(View.GONE, child(2, 1).findViewById(R.id.star).getVisibility());

        // With 星标客户 expanded, flat position 2 is its first child. A plain member tap opens the
        // detail screen, not a chat.
        list.performItemClick(null, 2, 0); // 小美
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20001", detail.getStringExtra("toId"));

        list.performItemClick(null, 1, 1); // collapses 星标客户
        assertFalse(list.isGroupExpanded(1));
        // Once 星标客户 collapses, flat positions are all headers again, so 3 is 公众号. After it
        // expands, its first child sits at 4.
        list.performItemClick(null, 3, 3); // expands 公众号
        list.performItemClick(null, 4, 0); // 花花通知
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("30001", chat.getStringExtra("toId"));
        // A public-account member opens the chat directly, with utype set to "public".
        assertEquals("public", chat.getStringExtra("utype"));
    }

    @Test
    public void membersArePagedWithALoadMoreRow() throws Exception {
        // A page size of 1 stops each member list after one user. Group 0, the two recent
        // contacts, therefore shows one user plus a load-more row.
        UserPrefs.pageSize = 1;
        open();
        assertEquals(2, contacts.adapter.getChildrenCount(0));
        // Child type 2 marks the load-more row. After the second user arrives, the child count is
        // still 2 but position 1 is type 1, a member row.
        assertEquals(2, contacts.adapter.getChildType(0, 1));
        // Group 0 is expanded first, so that flat position 2 becomes its second child, the
        // load-more row.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 1); // the load-more row
        assertTrue(AppHarness.waitFor(() -> contacts.adapter.getGroupAt(0).users.size() == 2, 10000));
        assertEquals(2, contacts.adapter.getChildrenCount(0));
        assertEquals(1, contacts.adapter.getChildType(0, 1));
    }

    @Test
    public void aReusedMemberRowShowsItsOwnUserAlsoWithoutNicknameOrIconHeight() throws Exception {
        // Blanking 阿兰's nickname checks that a recycled row clears the previous name instead of
        // keeping 小美's.
        AppHarness.server.data.getAsJsonArray("buyers").get(1).getAsJsonObject().addProperty("nickname", ""); // 阿兰
        open();
        View row = child(2, 0); // 全部客户: 小美, then 阿兰
        assertEquals("小美", ((TextView) row.findViewById(R.id.username)).getText().toString());
        row = contacts.adapter.getChildView(2, 1, true, row, list); // the list hands the row on, as when scrolling
        assertEquals("", ((TextView) row.findViewById(R.id.username)).getText().toString());
        ImageInfo icon = new ImageInfo(); // a label icon the server sent without its height
        icon.url = AppHarness.server.baseUrl() + "img/6aa84f.png";
        icon.width = 30;
        // The icon is set on the adapter's own model object. The next child() inflates a fresh row
        // from it, and the label icon must show even with width 30 and no height.
        contacts.adapter.getChildAt(2, 1).icons = java.util.Collections.singletonList(icon);
        assertEquals(View.VISIBLE, child(2, 1).findViewById(R.id.labelicon).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsGroupsAlsoAfterEmptyAnswers() throws Exception {
        open();
        // Stars 阿兰 (20002) on the server, so the final reload should report 星标客户 with 2 members.
        AppHarness.post("im/open_star", "access_token", UserPrefs.getAccessToken(main), "type", "add", "user_id", "20002");
        JsonArray all = AppHarness.server.data.getAsJsonArray("groups");
        // An empty groups array is the first empty answer. The refresh must end with the spinner
        // stopped.
        AppHarness.server.data.add("groups", new JsonArray());
        AppHarness.pull(contacts.refreshView);
        assertTrue(AppHarness.waitFor(() -> !contacts.pageState.loading, 10000));
        assertFalse(contacts.refreshView.isRefreshing());
        // answerImEmpty returns a separate HttpServer that gives the second kind of empty answer.
        // It is stopped afterwards.
        HttpServer empty = AppHarness.answerImEmpty();
        AppHarness.pull(contacts.refreshView);
        assertTrue(AppHarness.waitFor(() -> !contacts.pageState.loading, 10000));
        assertFalse(contacts.refreshView.isRefreshing());
        empty.stop(0);
        // Points IM requests back at the main stub server before the real groups are restored.
        HttpApiImpl.imBaseUrl = AppHarness.server.baseUrl();
        AppHarness.server.data.add("groups", all);
        AppHarness.pull(contacts.refreshView);
        assertTrue(AppHarness.waitFor(() -> groups().contains("星标客户 2"), 10000));
    }

    @Test
    public void failedMemberListsLeaveTheContactsLoadable() throws Exception {
        open();
        JsonArray all = AppHarness.server.data.getAsJsonArray("groups");
        // deepCopy leaves all untouched, so the original groups can be put back afterwards.
        JsonArray broken = all.deepCopy();
        broken.forEach(g -> g.getAsJsonObject().addProperty("api", "im/gone")); // every member list fails
        AppHarness.server.data.add("groups", broken);
        AppHarness.pull(contacts.refreshView);
        assertTrue(AppHarness.waitFor(() -> !contacts.pageState.loading, 10000));
        assertFalse(contacts.refreshView.isRefreshing());
        AppHarness.server.data.add("groups", all);
        AppHarness.pull(contacts.refreshView);
        // With the real groups back, group 0 must reload both members. A failed member list must
        // not leave the group stuck.
        assertTrue(AppHarness.waitFor(() -> contacts.adapter.getGroupAt(0).users != null
                && contacts.adapter.getGroupAt(0).users.size() == 2, 10000));
    }

    @Test
    public void aMemberAnswerWithoutItsListEndsThatGroup() throws Exception {
        open();
        // Group 0's member request now goes to an endpoint whose answer lacks the list.
        AppHarness.server.data.getAsJsonArray("groups").get(0).getAsJsonObject()
                .addProperty("api", "im/settings"); // answers a data object with no member list
        AppHarness.pull(contacts.refreshView);
        assertTrue(AppHarness.waitFor(() -> !contacts.pageState.loading, 10000));
        assertFalse(contacts.refreshView.isRefreshing());
        // Group 2 still loads its two members, while group 0 is marked noMore and keeps a single
        // child row.
        assertTrue(AppHarness.waitFor(() -> contacts.adapter.getChildrenCount(2) == 2
                && contacts.adapter.getGroupAt(0).info.noMore, 10000));
        assertEquals(1, contacts.adapter.getChildrenCount(0));
    }
}

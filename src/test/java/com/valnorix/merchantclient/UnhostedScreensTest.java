/*
 * Tests fragments and an activity that no screen in the app shows, hosting each fragment in
 * HostActivity through its static next field. The blacklist fragment loads blocked buyers from the
 * stub server; the tests tap rows, unblock one through the contact detail screen and hand its
 * result back, pull to refresh with a page size of one, and check that a reused row clears an old
 * name. The remaining tests check the two "more" panels and that the picture view opens.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.fragment.AccountFragment;
import com.valnorix.merchantclient.fragment.IMMoreFragment;
import com.valnorix.merchantclient.fragment.MoreFragment;
import com.valnorix.merchantclient.im.PictureViewActivity;
import com.valnorix.merchantclient.model.ImListResponse;
import com.valnorix.merchantclient.photo.UploadActivity;
import com.valnorix.merchantclient.views.RefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens nothing in the app shows, hosted by a plain test activity: they build and their own code works. */
@RunWith(RobolectricTestRunner.class)
public class UnhostedScreensTest {
    private final Application app = (Application) AppHarness.context();

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.loggedIn("screens-token");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * HostActivity picks up the fragment from the static next field when built, so the field is
     * set first.
     */
    private HostActivity host(android.support.v4.app.Fragment fragment) {
        HostActivity.next = fragment;
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void blacklistListsTheBlockedBuyersAndDropsOneUnblocked() throws Exception {
        AccountFragment blacklist = new AccountFragment();
        HostActivity host = host(blacklist);
        ListView list = blacklist.listView;
        // The adapter also counts the footer, so a count above 1 means at least one buyer has
        // loaded.
        assertTrue("loaded", AppHarness.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
        // Without the footer exactly one buyer is blocked.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Passing 480 and 800 as raw measure specs means no mode bits, that is UNSPECIFIED; the
        // layout call then fixes the bounds so the list creates its child rows and getChildAt
        // stops returning null.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        assertEquals("广告号", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());

        // Tapping the footer starts nothing.
        list.performItemClick(list.getChildAt(1), 1, 1); // the footer
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        // Tapping the buyer opens the contact detail screen for a result, with the buyer's id as
        // "toId".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20003", detail.getStringExtra("toId"));
        ContactDetailActivity a = AppHarness.launch(ContactDetailActivity.class, detail);
        android.view.View black = a.findViewById(R.id.contact_blacker);
        // A selected blacklist button means the buyer is blocked; tapping it unblocks, shown by
        // the button losing its selected state.
        assertTrue(AppHarness.waitFor(black::isSelected, 5000));
        black.performClick();
        assertTrue(AppHarness.waitFor(() -> !black.isSelected(), 5000));
        a.finish();
        // The detail screen's result is handed to the host by hand; the fragment then drops the
        // unblocked buyer, leaving only the footer.
        shadowOf(host).receiveResult(detail, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void blacklistPullToRefreshStartsAgainFromTheFirstPage() throws Exception {
        // With one item per page, two blocked buyers need two pages, so a refresh that appended
        // would show more than one.
        UserPrefs.pageSize = 1;
        // A second buyer is blocked directly through the stub server's API.
        AppHarness.post("im/blacklist", "access_token", "screens-token", "type", "create", "to", "20002");
        AccountFragment blacklist = new AccountFragment();
        HostActivity host = host(blacklist);
        ListView list = blacklist.listView;
        assertTrue("loaded", AppHarness.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
        String first = ((ImListResponse.ImListData.ImListItem) list.getAdapter().getItem(0)).userId;
        RefreshView refresh = host.findViewById(R.id.refresh);
        // While the pull is handled the view reports refreshing, and it stops within 10 s.
        AppHarness.pull(refresh);
        assertTrue(refresh.isRefreshing());
        assertTrue(AppHarness.waitFor(() -> !refresh.isRefreshing(), 10000));
        // After the refresh the list holds only the first page again, with the same first buyer.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(first, ((ImListResponse.ImListData.ImListItem) list.getAdapter().getItem(0)).userId);
    }

    @Test
    public void aReusedBlacklistRowShowsNoOldNameForABuyerWithoutNickname() throws Exception {
        AppHarness.server.data.getAsJsonArray("buyers").get(1).getAsJsonObject().addProperty("nickname", ""); // 阿兰
        AppHarness.post("im/blacklist", "access_token", "screens-token", "type", "create", "to", "20002");
        AccountFragment blacklist = new AccountFragment();
        host(blacklist);
        ListView list = blacklist.listView;
        assertTrue("loaded", AppHarness.waitFor(() -> list.getAdapter().getCount() > 2, 10000));
        // A fresh row for position 1 shows that buyer's name.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("广告号", ((TextView) row.findViewById(R.id.username)).getText().toString());
        // The same row object is reused for the buyer without a nickname, which must show an empty
        // name instead of the one left in it.
        row = list.getAdapter().getView(0, row, list); // 阿兰, in the row the list hands on, as when scrolling
        assertEquals("", ((TextView) row.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void morePanelsShowTheirEntriesAndThePictureEntryOpensTheUpload() {
        // The plain "more" panel also shows a picture entry.
        HostActivity plain = host(new MoreFragment());
        assertNotNull(plain.findViewById(R.id.im_chat_more_pic));
        HostActivity chatMore = host(new IMMoreFragment());
        AppHarness.openRoutes();
        // In the chat's "more" panel the picture entry starts the upload screen.
        chatMore.findViewById(R.id.im_chat_more_pic).performClick();
        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
    }

    @Test
    public void pictureViewOpens() {
        // The picture view is started without extras; it must not finish itself.
        Activity picture = Robolectric.buildActivity(PictureViewActivity.class).setup().get();
        assertFalse(picture.isFinishing());
    }
}

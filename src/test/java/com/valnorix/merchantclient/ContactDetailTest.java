/*
 * Tests the contact detail screen and the label editor it opens, against the stub server with the
 * merchant logged in under token t9. Screens are launched directly with a toId extra or reached
 * through MainActivity's contact tab. Loads run on network threads, so each check polls with
 * AppHarness.waitFor until the views show the expected state or the wait times out. Robolectric
 * records started activities without running them, so tests read the next intent and launch it, or
 * deliver results, by hand. The static helpers read text from views and search the adapters of the
 * contact and chat lists.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.activity.LabelTipActivty;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.activity.WebActivity;
import com.valnorix.merchantclient.http.HttpApiImpl;
import com.valnorix.merchantclient.im.ImActivity;
import com.valnorix.merchantclient.im.ImListResponse;
import com.valnorix.merchantclient.fragment.ImContactFragment;
import com.valnorix.merchantclient.model.ServiceListResponse;
import com.valnorix.merchantclient.model.UserDetailResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactDetailTest {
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

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A non-empty name field shows the detail load has come back; the test fails if that takes
     * over 5 seconds.
     */
    private ContactDetailActivity open(String toId) {
        ContactDetailActivity a = AppHarness.launch(ContactDetailActivity.class, new Intent().putExtra("toId", toId));
        assertTrue(AppHarness.waitFor(() -> text(a, R.id.contactdetail_name).length() > 0, 5000));
        return a;
    }

    /**
     * EditText children are skipped, so the input box at the end of the edit container is not
     * counted; every other child is read as a TextView, and with selectedOnly only selected ones
     * are kept.
     */
    private static List<String> texts(ViewGroup group, boolean selectedOnly) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (!(v instanceof EditText) && (!selectedOnly || v.isSelected())) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void showsContactOpensOrderPageAndChat() throws Exception {
        ContactDetailActivity a = open("20001");
        AppHarness.screenshot(a, "contactdetail");
        assertEquals("小美", text(a, R.id.title));
        assertEquals("老客户", text(a, R.id.contact_label_content));
        assertEquals("2 个订单：连衣裙 ¥128（已发货）", text(a, R.id.order_label_content));
        assertEquals("喜欢连衣裙", text(a, R.id.contact_remark));
        assertTrue(a.findViewById(R.id.contact_star).isSelected());
        assertFalse(a.findViewById(R.id.contact_blacker).isSelected());
        // The save button stays hidden until something is edited; remarkEditIsSaved checks that it
        // appears.
        assertEquals(View.GONE, a.findViewById(R.id.title_save).getVisibility());

        a.findViewById(R.id.contactdetail_order).performClick();
        Intent order = AppHarness.nextStarted();
        assertEquals(WebActivity.class.getName(), order.getComponent().getClassName());
        // The order page URL is built from imBaseUrl and the contact id, so it follows whichever
        // server the harness set.
        assertEquals(HttpApiImpl.imBaseUrl + "wap/order/?toid=20001", order.getStringExtra("url"));
        assertEquals(a.getString(R.string.im_contactdetail_order), order.getStringExtra("title"));

        a.findViewById(R.id.contactdetail_chat).performClick();
        Intent chat = AppHarness.nextStarted();
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("toId"));
        // Opening the chat also finishes the detail screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedLoadShowsRetryThatLoadsAgain() throws Exception {
        // With the server stopped, the first load fails and the retry view shows. restartServer
        // binds the stored token again on a fresh server, so the load started by retry succeeds.
        AppHarness.stopServer();
        ContactDetailActivity a = AppHarness.launch(ContactDetailActivity.class, new Intent().putExtra("toId", "20002"));
        View retry = a.findViewById(R.id.loading_retry);
        assertTrue(AppHarness.waitFor(retry::isShown, 5000));
        AppHarness.restartServer();
        retry.performClick();
        assertTrue(AppHarness.waitFor(() -> "阿兰".equals(text(a, R.id.contactdetail_name)), 5000));
        assertFalse(retry.isShown());
    }

    /**
     * Returns the total of the group whose api field is the given endpoint, or -1 when no group
     * matches, so a wait on it keeps polling until the list is filled.
     */
    private static int groupTotal(ExpandableListView list, String api) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            ServiceListResponse.ServiceListData.ServiceItem g = (ServiceListResponse.ServiceListData.ServiceItem) adapter.getGroup(i);
            if (api.equals(g.api)) {
                return g.total;
            }
        }
        return -1;
    }

    /**
     * Index of the child with that user id in the group, or -1; the group count check in the loop
     * condition gives -1 instead of an exception while the group does not exist yet.
     */
    private static int childOf(ExpandableListView list, int group, String uid) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter.getGroupCount() > group && i < adapter.getChildrenCount(group); i++) {
            Object child = adapter.getChild(group, i);
            if (child instanceof UserDetailResponse.UserDetail && uid.equals(((UserDetailResponse.UserDetail) child).userId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the recent-chat adapter holds a chat user with that uid.
     */
    private static boolean hasChat(ListView list, String uid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ImListResponse.ImChatUser && uid.equals(((ImListResponse.ImChatUser) item).uid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void starAndBlacklistShowInContactsAndChats() throws Exception {
        // The chat fragment is found under its tab's tag, the tag FragmentTabHost gives it. Its
        // list is kept so the test can check later that blacklisting removes the chat.
        MainActivity main = AppHarness.launch(MainActivity.class, new Intent());
        ListView chats = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_chat))
                .getView().findViewById(R.id.listview);
        assertTrue(AppHarness.waitFor(() -> hasChat(chats, "20002"), 8000));
        // tapTab runs the pending transactions, so the contact fragment exists before it is looked
        // up by tag.
        AppHarness.tapTab(main, 1);
        ImContactFragment tab = (ImContactFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.tab_contact));
        ExpandableListView contacts = tab.getView().findViewById(R.id.listview);
        // Waits until the star group's total is 1 and contact 20002 is in group 2, the group the
        // next line clicks in.
        assertTrue(AppHarness.waitFor(() -> groupTotal(contacts, "im/open_star_lists") == 1
                && childOf(contacts, 2, "20002") >= 0, 8000));
        // The child click is called on the fragment directly, with a null view; follow launches
        // the activity it started.
        tab.onChildClick(contacts, null, 2, childOf(contacts, 2, "20002"), 0);
        ContactDetailActivity a = (ContactDetailActivity) AppHarness.follow();
        assertTrue(AppHarness.waitFor(() -> "阿兰".equals(text(a, R.id.contactdetail_name)), 5000));
        View star = a.findViewById(R.id.contact_star);
        star.performClick();
        assertTrue(AppHarness.waitFor(star::isSelected, 5000));
        assertEquals(a.getString(R.string.im_contactdetail_star2), text(a, R.id.contact_star));
        // The contacts list held from the main screen reaches a star total of 2 without being
        // reopened, so starring refreshes the contact tab.
        assertTrue(AppHarness.waitFor(() -> groupTotal(contacts, "im/open_star_lists") == 2, 5000));

        View black = a.findViewById(R.id.contact_blacker);
        black.performClick();
        assertTrue(AppHarness.waitFor(black::isSelected, 5000));
        assertEquals(a.getString(R.string.im_contactdetail_black2), text(a, R.id.contact_blacker));
        // Chat is disabled and the contact is gone from recent chats as soon as the blacklist
        // shows as selected, so neither is waited for.
        assertFalse(a.findViewById(R.id.contactdetail_chat).isEnabled());
        assertFalse(hasChat(chats, "20002"));
        assertTrue(AppHarness.waitFor(() -> groupTotal(contacts, "im/blackers") == 2, 5000));

        // A second tap clears the blacklist: chat is enabled again and the blacklist total drops
        // back to 1.
        black.performClick();
        assertTrue(AppHarness.waitFor(() -> !black.isSelected(), 5000));
        assertTrue(a.findViewById(R.id.contactdetail_chat).isEnabled());
        assertTrue(AppHarness.waitFor(() -> groupTotal(contacts, "im/blackers") == 1, 5000));
    }

    @Test
    public void remarkEditIsSaved() throws Exception {
        ContactDetailActivity a = open("20002");
        ((TextView) a.findViewById(R.id.contact_remark)).setText("只买打折款");
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_save).getVisibility());
        a.findViewById(R.id.title_save).performClick();
        assertTrue(AppHarness.waitFor(a::isFinishing, 5000));
        assertEquals("只买打折款", text(open("20002"), R.id.contact_remark));
    }

    /**
     * Launches the label screen with the intent the detail screen started and waits until the
     * container of all labels is filled. The intent is returned through intentOut so the caller
     * can deliver the result under the same request.
     */
    private LabelTipActivty openLabels(ContactDetailActivity detail, Intent[] intentOut) {
        detail.findViewById(R.id.contactdetail_label).performClick();
        Intent intent = AppHarness.nextStarted();
        intentOut[0] = intent;
        LabelTipActivty labels = AppHarness.launch(LabelTipActivty.class, intent);
        ViewGroup all = labels.findViewById(R.id.laleltip_all);
        assertTrue(AppHarness.waitFor(() -> all.getChildCount() > 0, 5000));
        return labels;
    }

    @Test
    public void labelsEditSaveAndReturnToDetail() throws Exception {
        ContactDetailActivity detail = open("20001");
        Intent[] intent = new Intent[1];
        LabelTipActivty labels = openLabels(detail, intent);
        ViewGroup all = labels.findViewById(R.id.laleltip_all);
        ViewGroup edit = labels.findViewById(R.id.laleltip_edit);
        assertEquals(List.of("老客户", "VIP", "待发货"), texts(all, false));
        assertEquals(List.of("老客户"), texts(all, true));
        assertEquals(List.of("老客户"), texts(edit, false));

        // Selecting the second label and then deselecting the first leaves only the second label,
        // in both containers.
        all.getChildAt(1).performClick();
        all.getChildAt(0).performClick();
        assertEquals(List.of("VIP"), texts(edit, false));
        assertEquals(List.of("VIP"), texts(all, true));
        assertEquals(View.VISIBLE, labels.findViewById(R.id.title_save).getVisibility());
        EditText input = (EditText) edit.getChildAt(edit.getChildCount() - 1);
        input.setText("自提客户");
        // IME done turns the typed text into a label. The second text is left typed and never
        // confirmed, yet the saved result below includes it, so saving also takes what is still in
        // the input.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input.setText("回头客");
        AppHarness.screenshot(labels, "labeltip");
        // The screenshot has measured and laid out the window, so every label in both containers
        // must lie wholly inside its container's padding.
        for (ViewGroup box : new ViewGroup[] {edit, all}) {
            for (int i = 0; i < box.getChildCount(); i++) {
                View c = box.getChildAt(i);
                assertTrue("label " + i + " whole", c.getLeft() >= box.getPaddingLeft() && c.getTop() >= box.getPaddingTop()
                        && c.getRight() <= box.getWidth() - box.getPaddingRight() && c.getBottom() <= box.getHeight() - box.getPaddingBottom());
            }
        }
        labels.findViewById(R.id.title_save).performClick();
        assertTrue(AppHarness.waitFor(labels::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(labels).getResultCode());

        // The label screen's result intent is passed by hand to the detail screen, which shows the
        // labels joined by commas; opening the screen again shows that the server stored them.
        shadowOf(detail).receiveResult(intent[0], Activity.RESULT_OK, shadowOf(labels).getResultIntent());
        assertEquals("VIP,自提客户,回头客", text(detail, R.id.contact_label_content));
        assertEquals("VIP,自提客户,回头客", text(open("20001"), R.id.contact_label_content));
    }

    @Test
    public void typedLabelsAreCappedAndBackspaceRemoves() throws Exception {
        LabelTipActivty labels = openLabels(open("20001"), new Intent[1]);
        ViewGroup edit = labels.findViewById(R.id.laleltip_edit);
        EditText input = (EditText) edit.getChildAt(edit.getChildCount() - 1);
        // The ten-character input is left with only its first 8 characters.
        input.setText("123456789;");
        assertEquals("12345678", input.getText().toString());
        input.setText("");
        // The contact starts with one label, so confirming the first 9 texts makes 10. The tenth
        // text is refused with the limit toast and stays in the input.
        for (int i = 1; i <= 10; i++) {
            input.setText("标签" + i);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        assertEquals(10, texts(edit, false).size());
        assertEquals("最多支持10个标签", ShadowToast.getTextOfLatestToast());
        assertEquals("标签10", input.getText().toString());

        input.setText("");
        // Delete on an empty input removes the last label: of the starting label plus the nine
        // added ones, the ninth added goes, and the eighth is left at index 8.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        List<String> left = texts(edit, false);
        assertEquals(9, left.size());
        assertEquals("标签8", left.get(8));
    }

    @Test
    public void failedStarKeepsStateAndSays() throws Exception {
        ContactDetailActivity a = open("20001");
        // Stopping the server after the load makes only the star request fail.
        AppHarness.stopServer();
        a.findViewById(R.id.contact_star).performClick();
        // the progress overlay, laid over the screen after its loading view, shows what is being done
        ViewGroup wrapper = a.findViewById(R.id.loadingview);
        TextView progress = wrapper.getChildAt(wrapper.getChildCount() - 1).findViewById(R.id.loading_msg);
        assertTrue(progress.isShown());
        assertEquals(a.getString(R.string.im_contactdetail_star_updating), progress.getText().toString());
        // Waits for any toast, then checks that it is the failure message and that the star keeps
        // the selected state it was loaded with.
        assertTrue(AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(a.getString(R.string.im_contactdetail_star_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.contact_star).isSelected());
    }
}

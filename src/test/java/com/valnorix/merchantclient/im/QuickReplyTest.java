/*
 * Tests the quick-reply list both in the chat screen's panel and in FastReplyActivity. Setup,
 * teardown and the polling helper are borrowed from ChatTest, through a private instance and its
 * static await. One test adds a reply and then confirms a delete while the server gives an empty
 * answer, checking that the loading message appears and then goes away. The other fills the chat
 * input from the panel and opens the settings screen from the chat's intent. There it adds, edits
 * and deletes replies, then returns to the chat and checks that the panel shows the server's new
 * list.
 */
package com.valnorix.merchantclient.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.FastReplyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The quick-reply panel of the chat screen and FastReplyActivity, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {
    /**
     * Used only for its setUp and tearDown, so this class starts and stops the server exactly as
     * ChatTest does.
     */
    private final ChatTest chat = new ChatTest();

    @Before
    public void setUp() throws Exception {
        chat.setUp();
    }

    @After
    public void tearDown() {
        chat.tearDown();
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so the text comes from the
     * adapter's current data even when the list has not been laid out.
     */
    private static String rowText(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.fastreply_content)).getText().toString();
    }

    @Test
    public void deleteAnsweredWithAnEmptyBodyHidesTheProgress() throws Exception {
        FastReplyActivity f = Robolectric.buildActivity(FastReplyActivity.class).setup().get();
        ListView list = f.findViewById(R.id.im_quickreply_list);
        // Baseline count: the reply added next is expected at index before.
        int before = list.getAdapter().getCount();
        f.findViewById(R.id.fastreply_add).performClick();
        ((EditText) f.findViewById(R.id.fastreply_msg)).setText("稍等");
        f.findViewById(R.id.fastreply_save).performClick();
        ChatTest.await(() -> list.getAdapter().getCount() == before + 1);
        // from here the quick-reply server answers 200 with no body
        HttpServer empty = AppHarness.answerImEmpty();
        try {
            // Edit mode is switched on first; the row at index before, rebuilt afterwards, is the
            // reply just added.
            f.findViewById(R.id.title_edit).performClick();
            list.getAdapter().getView(before, null, list).findViewById(R.id.fastreply_del).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
            ViewGroup wrapper = f.findViewById(R.id.loadingview);
            // The loading message sits in the wrapper's last child. It must be visible right after
            // the confirm and hidden once the empty answer has been handled.
            View progress = wrapper.getChildAt(wrapper.getChildCount() - 1).findViewById(R.id.loading_msg);
            assertTrue(progress.isShown());
            ChatTest.await(() -> !progress.isShown());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void panelFillsInputAndSettingsChangesShowInIt() throws Exception {
        // The controller is kept so the chat can later be paused, stopped and restarted around the
        // settings screen, as a real back stack would.
        ActivityController<ImActivity> controller = Robolectric.buildActivity(ImActivity.class,
                new Intent(AppHarness.context(), ImActivity.class).putExtra("toId", "20001")).setup();
        ImActivity a = controller.get();
        ChatTest.await(() -> a.chatAdapter.getCount() > 0);
        a.findViewById(R.id.im_quickreply).performClick();
        // The panel list is looked up only once it exists, after the click that opens the panel.
        ChatTest.await(() -> a.findViewById(R.id.im_quickreply_list) != null);
        ListView panel = a.findViewById(R.id.im_quickreply_list);
        // The server holds two replies at the start; row 1's text is used below.
        ChatTest.await(() -> panel.getAdapter().getCount() == 2);
        assertTrue(a.findViewById(R.id.fragment_container).isShown());
        // Text typed beforehand shows that a panel click appends the reply to the input rather
        // than replacing it, and leaves the cursor at the end.
        a.messageInput.setText("亲，");
        panel.performItemClick(null, 1, 1);
        assertEquals("亲，今天下单，明天发货哦", a.messageInput.getText().toString());
        assertEquals(a.messageInput.length(), a.messageInput.getSelectionStart());

        a.findViewById(R.id.im_quickreply_setting).performClick();
        // getNextStartedActivity only reads the intent. The test builds FastReplyActivity from it
        // itself, after moving the chat to the stopped state.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FastReplyActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();
        ActivityController<FastReplyActivity> settings = Robolectric.buildActivity(FastReplyActivity.class, next).setup();
        FastReplyActivity f = settings.get();
        ListView list = f.findViewById(R.id.im_quickreply_list);
        EditText input = f.findViewById(R.id.fastreply_msg);
        assertEquals(2, list.getAdapter().getCount());

        f.findViewById(R.id.fastreply_add).performClick();
        assertTrue(f.findViewById(R.id.fastreply_update).isShown());
        input.setText("稍等，我帮您查一下");
        f.findViewById(R.id.fastreply_save).performClick();
        // A new reply is appended, so with two replies already present it lands at index 2.
        ChatTest.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("稍等，我帮您查一下", rowText(list, 2));

        View edit = list.getAdapter().getView(0, null, list).findViewById(R.id.fastreply_edit);
        // Edit buttons stay hidden until title_edit turns edit mode on. The row is rebuilt after
        // the toggle because a view made earlier keeps its old state.
        assertEquals(View.GONE, edit.getVisibility());
        f.findViewById(R.id.title_edit).performClick();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.fastreply_edit).getVisibility());
        row.findViewById(R.id.fastreply_edit).performClick();
        // Editing row 0 loads its text into the shared input, and saving then replaces row 0 in
        // place rather than adding a row.
        assertEquals("亲，在的，有什么可以帮您？", input.getText().toString());
        input.setText("亲，在的");
        f.findViewById(R.id.fastreply_save).performClick();
        ChatTest.await(() -> rowText(list, 0).equals("亲，在的"));

        // Deleting row 1 removes an original reply, so the count goes from 3 back to 2 and the
        // added reply moves up to index 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.fastreply_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        ChatTest.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("稍等，我帮您查一下", rowText(list, 1));

        settings.pause().stop().destroy();
        // The panel counted 2 replies before the edits too, so the assertions that follow rely on
        // row text, not the count, to show it reloaded after the chat came back.
        controller.restart().resume();
        ChatTest.await(() -> panel.getAdapter().getCount() == 2);
        assertEquals("亲，在的", rowText(panel, 0));
        assertEquals("稍等，我帮您查一下", rowText(panel, 1));
    }
}

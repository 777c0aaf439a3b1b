/*
 * Drives the report screen end to end. setUp starts the stub server, logs in, hosts the chat
 * "more" panel with a reported id, taps its report entry and follows the activity that tap starts.
 * The tests then pick a reason in the list, type a remark and submit, and check what the stub
 * server stored and which toast appeared. tearDown stops the server after each test.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorix.merchantclient.activity.ReportActivty;
import com.valnorix.merchantclient.fragment.IMMoreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The report screen, opened from the chat's "more" panel (IMMoreFragment) with the reported user's id. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private final Application app = (Application) AppHarness.context();
    private ReportActivty screen;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.loggedIn("report-token");
        IMMoreFragment more = new IMMoreFragment();
        // This id is what the stored report must carry as "reported" in the first test.
        more.setReportId("20003");
        // HostActivity reads this static field when it is built, so it has to be set before
        // buildActivity below.
        HostActivity.next = more;
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.findViewById(R.id.im_chat_more_report).performClick();
        // follow hands back the activity the report tap started; the cast fails if that is not the
        // report screen.
        screen = (ReportActivty) AppHarness.follow();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * The stub server keeps each received report as a JsonObject in a private "reports" field,
     * read here by reflection; it is empty until a submit reaches the server.
     */
    private List<JsonObject> reports() {
        return ReflectionHelpers.getField(AppHarness.server, "reports");
    }

    @Test
    public void chosenTypeAndTextAreReported() {
        ListView types = (ListView) screen.findViewById(R.id.report_type);
        // The list offers five report types.
        assertEquals(5, types.getAdapter().getCount());
        // Row index 2 is the third type; the server later sees reason "3", so the chosen index is
        // sent one-based (2 + 1 = 3).
        types.getChildAt(2).performClick();
        // Gives the list 100 ms to apply the choice before the checked states are read.
        AppHarness.advance(100);
        assertTrue(((Checkable) types.getChildAt(2)).isChecked());
        // The list allows one choice only, so the first row stays unchecked.
        assertFalse(((Checkable) types.getChildAt(0)).isChecked());
        ((TextView) screen.findViewById(R.id.intro_report)).setText("一直发广告");
        screen.findViewById(R.id.submit).performClick();
        // Finishing the screen is taken as the sign that the report was sent; the test waits up to
        // 10 s for it.
        assertTrue("sent", AppHarness.waitFor(screen::isFinishing, 10000));
        JsonObject r = reports().get(0);
        assertEquals("20003", r.get("reported").getAsString());
        assertEquals("3", r.get("reason").getAsString());
        assertEquals("一直发广告", r.get("remark").getAsString());
        // The sender is expected to be 10001, the user of the logged-in session.
        assertEquals("10001", r.get("from").getAsString());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noTypeChosenIsRefusedBeforeSending() {
        // No type is chosen before submitting.
        screen.findViewById(R.id.submit).performClick();
        // The 300 ms pause gives any request a chance to arrive, so the empty list below shows
        // nothing was sent rather than not sent yet.
        AppHarness.settle(300);
        assertEquals("请选择您的举报类型", ShadowToast.getTextOfLatestToast());
        assertTrue(reports().isEmpty());
    }

    @Test
    public void noNetworkIsToldFirst() {
        // With no active network info, ConnectivityManager reports no connection; a type is then
        // chosen so that only the network check can refuse the submit, and its toast is expected
        // at once, without waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((ListView) screen.findViewById(R.id.report_type)).getChildAt(0).performClick();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
    }
}

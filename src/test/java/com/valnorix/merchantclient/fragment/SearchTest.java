/*
 * Tests the search panel on the main screen. setUp logs in and takes SearchFragment and its key
 * field. show() taps the search button and runs the fade frames until the panel is visible and
 * focused. assertHiddenAndCleared() checks the panel is gone, with empty text and no results.
 * Results come from the stub server as text is typed, and a tapped result opens the chat, or from
 * the contacts tab the contact detail.
 */
package com.valnorix.merchantclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.MainScreenTest;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.im.ImActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    MainActivity main;
    SearchFragment search;
    EditText input;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        main = MainScreenTest.login();
        search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.searchView);
        input = search.rootView.findViewById(R.id.searchKey);
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** Two seconds pass frame by frame, as the display runs the panel's fades. */
    private void frames() {
        // Twenty steps of 100 ms each. After every step the panel's current animation is checked.
        for (int i = 0; i < 20; i++) {
            AppHarness.advance(100);
            Animation fade = search.rootView.getAnimation();
            // Once getTransformation reports the fade has no more frames, the animation is cleared
            // from the panel, so its end visibility can be read.
            if (fade != null && !fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation())) {
                search.rootView.clearAnimation();
            }
        }
    }

    private void show() {
        main.findViewById(R.id.search).performClick();
        frames();
        assertEquals(View.VISIBLE, search.rootView.getVisibility());
        assertTrue(input.hasFocus());
    }

    private void assertHiddenAndCleared() {
        frames();
        assertEquals(View.GONE, search.rootView.getVisibility());
        assertEquals("", input.getText().toString());
        assertEquals(0, search.adapter.getCount());
    }

    private void type(String text) {
        input.setText(text);
    }

    @Test
    public void typingSearchesAndATapOpensTheChat() throws Exception {
        show();
        InputMethodManager imm = (InputMethodManager) main.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // "阿" is replaced at once by "小". The single result must be 小美 (20001), so only the last
        // text counts.
        type("阿");
        type("小");
        assertTrue(AppHarness.waitFor(() -> search.adapter.getCount() == 1
                && "20001".equals(search.adapter.getItemAt(0).userId), 10000));
        // Another half second passes to show the count stays 1 after any earlier request has had
        // time to answer.
        AppHarness.settle(500);
        assertEquals(1, search.adapter.getCount());
        AppHarness.screenshot(main, "main_search");
        ((android.widget.ListView) search.rootView.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
        assertHiddenAndCleared();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("toId"));
    }

    @Test
    public void fromTheContactsTabATapOpensTheContact() throws Exception {
        AppHarness.tapTab(main, 1);
        show();
        type("连衣裙"); // 小美's remark
        assertTrue(AppHarness.waitFor(() -> search.adapter.getCount() == 1, 10000));
        ((android.widget.ListView) search.rootView.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
        // Here the clock is moved on a second before the started intent is read.
        AppHarness.advance(1000);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20001", detail.getStringExtra("toId"));
    }

    @Test
    public void cancelTouchOutsideOrAKeyHideAndClearItAndItShowsAgain() throws Exception {
        show();
        type("小");
        assertTrue(AppHarness.waitFor(() -> search.adapter.getCount() == 1, 10000));
        search.rootView.findViewById(R.id.search_cancel).performClick();
        assertHiddenAndCleared();

        show();
        long t = android.os.SystemClock.uptimeMillis();
        // An ACTION_UP at (10, 700) on the panel root is handled as a touch outside and hides the
        // panel.
        search.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 700, 0));
        assertHiddenAndCleared();

        show();
        type("阿");
        // Back first closes the panel, and the activity must not finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertHiddenAndCleared();
        assertFalse(main.isFinishing());
    }
}

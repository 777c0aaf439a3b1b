/*
 * Exercises the scanner screen, opened through a Robolectric ActivityController with Robolectric's
 * camera as the device. One test builds a real QR preview frame and feeds it to the camera
 * callback. The others call handleDecode directly with a result and check what follows: the
 * activity started, the escaped HTML, the broadcast, or the screen finishing. The controller is
 * kept so tearDown can pause, stop and destroy the screen after each test.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnorix.merchantclient.activity.CaptureActivity;
import com.valnorix.merchantclient.activity.WebActivity;
import com.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The scanner screen, started as a caller would, with Robolectric's camera as the device. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private final Application app = (Application) AppHarness.context();
    /**
     * Set by open; it stays null in a test that never opens the screen, which tearDown checks.
     */
    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() {
        // The device plays the beep file: Robolectric's media player needs to be told it is playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        // Only a test that opened the screen has a lifecycle to wind down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private CaptureActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, as a launch on a device
        // would.
        controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void scannedLinkOpensTheWebPageWithABeep() throws Exception {
        CaptureActivity screen = open(new Intent(app, CaptureActivity.class));
        SurfaceView preview = (SurfaceView) screen.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Calling each registered surfaceCreated by hand stands in for the preview surface
        // appearing on a device; the camera field read next is expected to be set after this.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // CameraManager's private camera field is read by reflection so its preview size can be
        // matched and a frame pushed through its shadow.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One NV21 preview frame showing a QR code of the link: white, with the code's modules black.
        BitMatrix code = new QRCodeWriter().encode("http://m.shop.example/item/1", BarcodeFormat.QR_CODE,
                size.height * 3 / 4, size.height * 3 / 4);
        // An NV21 frame holds width*height luminance bytes followed by half as many chroma bytes;
        // for a 640x480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 makes every luminance byte white; the loop below then darkens only the
        // code's modules inside the luminance part.
        Arrays.fill(frame, (byte) 255);
        // The code is 3/4 of the preview height on each side and centred; with a 640x480 preview
        // it is 360 square, at left 140 and top 60.
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Luminance is stored row by row, so pixel (left + x, top + y) sits at (top + y) *
                // width + left + x.
                if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        // The shadow hands the frame to the preview callback the screen registered, as a camera
        // would.
        shadowOf(camera).invokePreviewCallback(frame);

        // Decoding is not finished when the callback returns, so the test waits up to 10 s for an
        // activity to be started.
        assertTrue("decoded", AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent next = AppHarness.nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://m.shop.example/item/1", next.getStringExtra("url"));
        // The beep player is read from the screen's private field; a STARTED state shows playback
        // was begun.
        MediaPlayer beep = ReflectionHelpers.getField(screen, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
    }

    @Test
    public void weChatLinkGoesToTheViewingApp() {
        CaptureActivity screen = open(new Intent(app, CaptureActivity.class));
        // Calling handleDecode directly skips the camera; no bitmap is passed.
        screen.handleDecode(new Result("http://weixin.qq.com/r/abc", null, null, BarcodeFormat.QR_CODE), null);
        Intent next = AppHarness.nextStarted();
        // This link is handed out as an ACTION_VIEW intent carrying the link as data, for whatever
        // app handles it, and not to the web screen.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://weixin.qq.com/r/abc", next.getDataString());
    }

    @Test
    public void plainTextIsShownEscapedInTheWebScreen() {
        CaptureActivity screen = open(new Intent(app, CaptureActivity.class));
        screen.handleDecode(new Result("a<b>&c", null, null, BarcodeFormat.QR_CODE), null);
        Intent next = AppHarness.nextStarted();
        // Plain text is wrapped in an HTML page with its markup characters escaped: "a<b>&c"
        // becomes "a&lt;b&gt;&amp;c".
        assertEquals("<html><body><font size=14>a&lt;b&gt;&amp;c</font></body></html>", next.getStringExtra("urlcontent"));
        WebActivity web = AppHarness.launch(WebActivity.class, next);
        assertTrue(!web.isFinishing());
        WebView page = (WebView) web.findViewById(R.id.webview);
        // The web screen loads the "urlcontent" extra as data with loadDataWithBaseURL instead of
        // loading a URL.
        assertEquals(next.getStringExtra("urlcontent"), shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void scanForTheWebScreenIsBroadcastAndCloses() {
        // A one-element array lets the anonymous receiver hand the result back to the test.
        String[] got = new String[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent.getStringExtra("scanner_result");
            }
        }, new IntentFilter("com.valnorix.app.action.scanner_result"));
        // The "source" extra naming the web screen, with "action" 0, makes the scanner answer by
        // broadcast instead of opening a page.
        CaptureActivity screen = open(new Intent(app, CaptureActivity.class)
                .putExtra("source", WebActivity.class.getName()).putExtra("action", 0));
        screen.handleDecode(new Result("http://m.shop.example/item/2", null, null, BarcodeFormat.QR_CODE), null);
        // The pause lets the broadcast reach the receiver registered above.
        AppHarness.settle(50);
        assertEquals("http://m.shop.example/item/2", got[0]);
        assertTrue(screen.isFinishing());
        // No activity is started in this mode; the result leaves only through the broadcast.
        assertNull(AppHarness.nextStarted());
    }

    @Test
    public void backCloses() {
        CaptureActivity screen = open(new Intent(app, CaptureActivity.class));
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}

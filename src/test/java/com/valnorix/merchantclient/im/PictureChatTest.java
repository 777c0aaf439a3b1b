/*
 * Tests the chat screen's picture flow end to end under Robolectric with native graphics. Before
 * each test the app is reset, the stub server started, the merchant logged in, and one red JPEG
 * written into a temp "Shoes" folder that MediaStoreStub serves as the phone's media library. One
 * test checks that the picture and camera buttons route through UploadActivity to the album and
 * camera screens. The other walks chat, chooser, album, photo grid and back, using back to return
 * each finished screen's result to its starter, innermost screen first. It then checks the new
 * chat row, the buyer's history and the stored picture.
 */
package com.valnorix.merchantclient.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.photo.CameraActivity;
import com.valnorix.merchantclient.photo.PhotoActivity;
import com.valnorix.merchantclient.photo.PhotoAlbumActivity;
import com.valnorix.merchantclient.photo.UploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubserver.MediaStoreStub;

/** A picture picked from the phone's album goes up to the server and into the chat, and reaches the buyer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureChatTest {
    /**
     * A fresh root per test, removed afterwards, so the single album built in setUp never mixes
     * with files from another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The picture is written before MediaStoreStub.register is given the root, so it is already on
     * disk whenever the stub reads the folder.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.loggedIn("merchant-token");
        // One folder holding one picture means position 0 in both the album grid and the photo
        // grid of the second test can only be this picture.
        File shoes = new File(tmp.getRoot(), "Shoes");
        shoes.mkdirs();
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Try-with-resources closes the stream before registration, so the JPEG is complete on
        // disk.
        try (FileOutputStream out = new FileOutputStream(new File(shoes, "red.jpg"))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreStub.register(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next test's setUp start it again from scratch.
        AppHarness.stopServer();
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void back(Activity from, Activity to, int requestCode) {
        // The finishing check comes first because a result read from a screen that has not
        // finished would be whatever it held before, not what it handed back; requestCode must be
        // the code the starter used when it launched the screen.
        assertTrue(from.isFinishing());
        shadowOf(to).callOnActivityResult(requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void chatPictureAndCameraButtonsOpenAlbumAndCamera() throws Exception {
        // The chat opens with toId "20001", the peer the second test later finds in the buyer's
        // history under the sender id.
        ImActivity chat = AppHarness.launch(ImActivity.class, new Intent(AppHarness.context(), ImActivity.class).putExtra("toId", "20001"));
        // openRoutes is called before each click that starts another screen, the same way the
        // route helper in PictureTest does.
        AppHarness.openRoutes();
        chat.findViewById(R.id.im_chat_more_pic).performClick();
        // UploadActivity is started first and then starts the album screen itself, which is why
        // follow is called a second time for PhotoAlbumActivity.
        UploadActivity upload = (UploadActivity) AppHarness.follow();
        assertEquals("opengallery", upload.getIntent().getStringExtra("action"));
        assertEquals("ImActivity", upload.getIntent().getStringExtra("caller"));
        assertTrue(AppHarness.follow() instanceof PhotoAlbumActivity);
        AppHarness.openRoutes();
        chat.findViewById(R.id.im_chat_more_camera).performClick();
        assertEquals("takephoto", AppHarness.follow().getIntent().getStringExtra("action"));
        assertTrue(AppHarness.follow() instanceof CameraActivity);
    }

    @Test
    public void pictureFromAlbumShowsInChatOnBothSides() throws Exception {
        ImActivity chat = AppHarness.launch(ImActivity.class, new Intent(AppHarness.context(), ImActivity.class).putExtra("toId", "20001"));
        // Waits up to 10000 ms for history rows; rows is the baseline, so the sent picture must
        // land at exactly index rows.
        assertTrue(AppHarness.waitFor(() -> chat.chatAdapter.getCount() > 0, 10000));
        int rows = chat.chatAdapter.getCount();

        AppHarness.openRoutes();
        chat.findViewById(R.id.im_more).performClick();
        UploadActivity upload = (UploadActivity) AppHarness.follow();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the chooser is the album entry (item 0 is the camera, as
        // chooserOffersCameraOrAlbum checks).
        chooser.getListView().performItemClick(null, 1, 1);
        PhotoAlbumActivity albums = (PhotoAlbumActivity) AppHarness.follow();
        GridView albumGrid = albums.findViewById(R.id.album_gridview);
        // The grids get their adapters asynchronously, so clicking before this wait would hit an
        // empty grid.
        assertTrue(AppHarness.waitFor(() -> albumGrid.getAdapter() != null, 5000));
        albumGrid.performItemClick(null, 0, 0);
        PhotoActivity photos = (PhotoActivity) AppHarness.follow();
        GridView photoGrid = photos.findViewById(R.id.photo_gridview);
        assertTrue(AppHarness.waitFor(() -> photoGrid.getAdapter() != null, 5000));
        photoGrid.performItemClick(null, 0, 0);
        // Results go back innermost first: albums only finishes after it receives the photo
        // screen's result under 10001, and back asserts that it is finishing before its result
        // goes on to upload under 102.
        back(photos, albums, 10001);
        back(albums, upload, 102);

        // Both conditions are polled together because the new row and the end of the upload need
        // not arrive in the same pass.
        assertTrue(AppHarness.waitFor(() -> chat.chatAdapter.getCount() == rows + 1 && upload.isFinishing(), 10000));
        ProgressBar progress = upload.findViewById(R.id.progress_horizontal);
        // A progress value equal to its max shows the upload ran to completion rather than being
        // stopped early.
        assertEquals(progress.getMax(), progress.getProgress());
        ImMessage sent = chat.chatAdapter.getItem(rows);
        assertEquals("10001", sent.senderId);
        String picId = sent.picture.getPicId();
        assertFalse(picId.isEmpty());
        // The buyer logs in on the server and its history with 10001 is polled until it contains
        // the new picid. Exceptions count as "not yet", so an error on one attempt does not end
        // the wait early.
        AppHarness.post("im/login", "access_token", "buyer-token", "username", "xiaomei", "password", "buyer123");
        assertTrue(AppHarness.waitFor(() -> {
            try {
                return AppHarness.post("im/history", "access_token", "buyer-token", "to", "10001").contains("\"picid\":\"" + picId + "\"");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // Downloading originalUrl and decoding it proves that a real image, not just an id,
        // reached the server.
        try (InputStream in = new URL(sent.picture.originalUrl).openStream()) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
        }
        // The fake clock is moved on and the UI settled so that pending work has run before the
        // screenshot is taken.
        AppHarness.advance(1000);
        AppHarness.settle(500);
        AppHarness.screenshot(chat, "chat-picture");
    }
}

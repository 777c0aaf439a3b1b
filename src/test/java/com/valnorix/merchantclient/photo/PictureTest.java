/*
 * Tests the picture screens one at a time. Each is launched directly, through ProtocolRouter or by
 * a click, and results are passed in with callOnActivityResult instead of a real back stack. setUp
 * writes three pictures into a temp root that MediaStoreStub serves as the media library: two
 * under Shoes and one under Bags. Three nested classes bend the platform: JpegCamera hands back a
 * real JPEG, PlainFileUtils lets ExifInterface read a plain file, and CursorKeepingMediaStore
 * records the cursors it gives out. Static helpers make pictures, check which screen was started,
 * route URLs, wait for Picasso and build pick results and preview items.
 */
package com.valnorix.merchantclient.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.FileUtils;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.model.ImageEffectTransferModel;
import com.valnorix.merchantclient.photo.PreviewAdapter.PreviewItem;
import com.valnorix.merchantclient.util.PhotoUtils;
import com.valnorix.merchantclient.util.ProtocolRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFileUtils;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.MediaStoreStub;

/** Choosing, taking, cropping, previewing, filtering and uploading a picture, on pictures made in a temp folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PictureTest {
    /**
     * Fresh per test, so album contents depend only on this test's setUp and any pictures the test
     * adds.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set in setUp: red is 120x90 (wide), blue 90x120 (tall), bag 100x100 (square). Red and blue
     * share the Shoes folder.
     */
    File red, blue, bag;

    /** The device camera as Robolectric serves it, handing a real JPEG of the set picture size to the capture callback. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The picture size comes from the camera's current parameters, so the JPEG has whatever
         * size the activity configured. Both callbacks run at once on the calling thread, shutter
         * before jpeg, and the raw callback is never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap b = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * ExifInterface(path) reads the file as a phone does: here the platform's reopening of the file
     * descriptor fails and leaves the tags unread; a phone reopens only media-provider files.
     */
    @Implements(value = FileUtils.class, isInAndroidSdk = false)
    public static class PlainFileUtils extends ShadowFileUtils {
        /**
         * Applied only to uploadTurnsThePictureAsItsOrientationTagSays through its Config shadows;
         * a null result means no reopened descriptor is available.
         */
        @Implementation
        protected static ParcelFileDescriptor convertToModernFd(FileDescriptor fd) {
            return null;
        }
    }

    /** The phone's media library, keeping each cursor it hands out. */
    public static class CursorKeepingMediaStore extends MediaStoreStub {
        /**
         * Static because the provider instance is created by Robolectric and not reachable from
         * the test; it is cleared at the start of the test that uses it.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor is recorded before it is returned, so the test can later check whether
            // the caller closed it.
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(c);
            return c;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.loggedIn("merchant-token");
        // These files give the album list "Shoes ( 2 )" and "Bags ( 1 )". They are written before
        // the root is registered with the stub.
        red = picture(new File(tmp.getRoot(), "Shoes/red.jpg"), 120, 90, Color.RED);
        blue = picture(new File(tmp.getRoot(), "Shoes/blue.png"), 90, 120, Color.BLUE);
        bag = picture(new File(tmp.getRoot(), "Bags/bag.jpg"), 100, 100, Color.YELLOW);
        MediaStoreStub.register(tmp.getRoot());
        // mkdirs leaves an existing folder as it is, so this is harmless when earlier tests
        // already made PhotoUtils.photoDir.
        new File(PhotoUtils.photoDir).mkdirs();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** A picture file painted in bands of the given colours, top to bottom. */
    static File picture(File file, int w, int h, int... colors) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Band i spans rows h*i/n to h*(i+1)/n, so with integer division the bands tile the
            // height exactly. For example, h=300 and two colours give rows 0..150 and 150..300.
            canvas.drawRect(0, h * i / colors.length, w, h * (i + 1) / colors.length, paint);
        }
        // Parent folders are made here so paths such as "Bags/bag.jpg" need no preparation.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension: ".png" gives PNG and anything else gives JPEG at
            // quality 95.
            b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static <T extends Activity> T started(Class<T> type) throws Exception {
        // follow is expected to return the screen started most recently. A null result fails with
        // "nothing started", and the class must match exactly; a subclass fails.
        Activity next = AppHarness.follow();
        assertNotNull("nothing started", next);
        assertEquals(type, next.getClass());
        return type.cast(next);
    }

    static void route(String url, Activity from) throws Exception {
        // openRoutes comes before each route, matching the clicks in the chat tests.
        AppHarness.openRoutes();
        ProtocolRouter.route(url, from);
    }

    /** Waits for Picasso to put a picture into the view and fade it in; its dispatcher batches results on the (fake) clock. */
    static boolean shown(ImageView view) {
        // At most 40 rounds of 250 ms of fake clock plus a 50 ms settle, so about 10000 ms in all.
        // The extra 300 ms afterwards lets the fade finish before a screenshot.
        for (int i = 0; i < 40 && view.getDrawable() == null; i++) {
            AppHarness.advance(250);
            AppHarness.settle(50);
        }
        AppHarness.advance(300);
        return view.getDrawable() != null;
    }

    static Intent pick(String path) {
        // Shaped like the album screens' result: one path under "selectpath" with single choice.
        return new Intent().putExtra("selectpath", new String[]{path}).putExtra("multipleChoice", false);
    }

    @Test
    public void chooserOffersCameraOrAlbum() throws Exception {
        // A bare Activity as caller, so the caller recorded by UploadActivity is its simple class
        // name, "Activity".
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        route("mlshuahua://upload.valnorix", chat);
        UploadActivity upload = started(UploadActivity.class);
        assertEquals("Activity", upload.caller);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals(upload.getString(R.string.text_photogrash), chooser.getListView().getAdapter().getItem(0));
        assertEquals(upload.getString(R.string.text_chooce_from_album), chooser.getListView().getAdapter().getItem(1));
        // The camera choice keeps UploadActivity open and passes its picPath on as the camera's
        // imagePath, so the shot lands where the upload expects it.
        chooser.getListView().performItemClick(null, 0, 0);
        assertFalse(upload.isFinishing());
        CameraActivity camera = started(CameraActivity.class);
        assertEquals(upload.picPath, camera.imagePath);

        route("mlshuahua://upload.valnorix", chat);
        UploadActivity dismissed = started(UploadActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // advance(0) runs the tasks posted by the dismiss, after which the upload screen is
        // finishing.
        AppHarness.advance(0);
        assertTrue(dismissed.isFinishing());
    }

    @Test
    public void albumListShowsAlbumsAndReopensTheLastOne() throws Exception {
        PhotoAlbumActivity albums = AppHarness.launch(PhotoAlbumActivity.class, new Intent().putExtra("multipleChoice", false));
        // The adapter is built asynchronously, so counts are read only after it is set.
        assertTrue(AppHarness.waitFor(() -> albums.albumAdapter != null, 5000));
        assertEquals(2, albums.albumGrid.getCount());
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = albums.albumGrid.getAdapter().getView(i, null, albums.albumGrid);
            labels.add(((TextView) row.findViewById(R.id.photoalbum_item_name)).getText().toString());
        }
        // The order of the albums is not fixed, so the labels are checked as a set in the "name (
        // count )" form.
        assertTrue(labels.toString(), labels.contains("Shoes ( 2 )") && labels.contains("Bags ( 1 )"));
        assertTrue(shown(albums.albumGrid.getChildAt(0).findViewById(R.id.photoalbum_item_image)));
        AppHarness.screenshot(albums, "album-list");

        int bags = labels.indexOf("Bags ( 1 )");
        albums.albumGrid.performItemClick(null, bags, bags);
        PhotoActivity photos = started(PhotoActivity.class);
        assertEquals("Bags", photos.album.getBucketName());

        // A second launch goes straight to PhotoActivity for Bags with no click, so the album last
        // opened is remembered across launches.
        PhotoAlbumActivity again = AppHarness.launch(PhotoAlbumActivity.class, new Intent().putExtra("multipleChoice", false));
        PhotoActivity reopened = started(PhotoActivity.class);
        assertEquals("Bags", reopened.album.getBucketName());
        reopened.findViewById(R.id.btn_cancel).performClick();
        // The cancelled photo screen's result goes back under 10001, and the album list then
        // finishes too rather than showing the list again.
        shadowOf(again).callOnActivityResult(10001, shadowOf(reopened).getResultCode(), shadowOf(reopened).getResultIntent());
        assertTrue(again.isFinishing());
    }

    @Test
    public void photoGridPicksOneOrToastsADeletedFile() throws Exception {
        PhotoInfo shoes = new PhotoInfo();
        shoes.setBucketName("Shoes");
        // The bucket id is the hashCode of the lowercased absolute folder path, the form under
        // which the photo screen lists both Shoes pictures.
        shoes.setBucketId(red.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        Intent intent = new Intent().putExtra("aibum", shoes).putExtra("multipleChoice", false).putExtra("maxCount", 1);
        PhotoActivity photos = AppHarness.launch(PhotoActivity.class, intent);
        assertTrue(AppHarness.waitFor(() -> photos.adapter != null, 5000));
        assertEquals(2, photos.photoGrid.getCount());
        // photo_control stays hidden when only a single choice is allowed.
        assertEquals(View.GONE, photos.findViewById(R.id.photo_control).getVisibility());
        assertTrue(shown(photos.photoGrid.getChildAt(1).findViewById(R.id.photo_img_view)));
        AppHarness.screenshot(photos, "album-photos");

        String first = photos.adapter.getPhotoItem(0).getPath();
        // The file behind item 0 is deleted before its click, so the click must give the
        // deleted-file toast and keep the screen open.
        new File(first).delete();
        photos.photoGrid.performItemClick(null, 0, 0);
        assertEquals(photos.getString(R.string.photo_file_delete), ShadowToast.getTextOfLatestToast());
        assertFalse(photos.isFinishing());

        photos.photoGrid.performItemClick(null, 1, 1);
        assertTrue(photos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        String[] picked = shadowOf(photos).getResultIntent().getStringArrayExtra("selectpath");
        assertEquals(1, picked.length);
        // The grid's order of red and blue is not fixed. Item 1 may be either, but never the
        // deleted file.
        assertTrue(picked[0].equals(red.getPath()) || picked[0].equals(blue.getPath()));
        assertFalse(picked[0].equals(first));
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void cameraPreviewsFocusesAndSavesASquareJpeg() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Back camera id 0 with orientation 90 and front id 1 with orientation 270; two cameras
        // are needed for the switch button to show.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        File target = new File(tmp.getRoot(), "shot/1.jpeg");
        target.getParentFile().mkdirs();
        CameraActivity camera = AppHarness.launch(CameraActivity.class, new Intent().putExtra("path", target.getPath()));
        SurfaceView surface = camera.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // Each surface callback is invoked by hand with the fake holder, which is what starts the
        // camera and its preview here.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // Camera id 0 (back) is opened first; cameraBusy must be cleared and previewing on before
        // focus is checked.
        assertTrue(AppHarness.waitFor(() -> !camera.cameraBusy && shadowOf(camera.camera).isPreviewing(), 5000));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(AppHarness.waitFor(() -> shadowOf(camera.camera).hasRequestedAutoFocus(), 5000));
        // A successful autofocus is completed; the album button's thumbnail is awaited afterwards.
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        assertTrue(AppHarness.waitFor(() -> ((ImageView) camera.findViewById(R.id.button_album)).getDrawable() != null, 5000));
        AppHarness.screenshot(camera, "camera");

        TextView flash = camera.findViewById(R.id.flash_mode);
        // Seen here, flash goes on, off and auto in turn: flash_mode sets on, button_flash sets
        // off, and flash_mode from off sets auto.
        flash.performClick();
        assertEquals(camera.getString(R.string.camera_flash_on), flash.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.camera.getParameters().getFlashMode());
        camera.findViewById(R.id.button_flash).performClick();
        assertEquals(camera.getString(R.string.camera_flash_off), flash.getText().toString());
        flash.performClick();
        assertEquals(camera.getString(R.string.camera_flash_auto), flash.getText().toString());

        assertEquals(View.VISIBLE, camera.findViewById(R.id.button_swich).getVisibility());
        camera.findViewById(R.id.button_swich).performClick();
        // After the switch, camera id 1 must be open and isFrontCamera true once cameraBusy
        // clears.
        assertTrue(AppHarness.waitFor(() -> !camera.cameraBusy, 5000));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isFrontCamera());
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);

        AppHarness.advance(1000);
        // The tap is at the surface's horizontal centre and half the loadingview's height. A lone
        // ACTION_UP must show the focus indicator and set focus areas.
        float x = surface.getWidth() / 2f, y = camera.findViewById(R.id.loadingview).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, camera.focusIndicator.getVisibility());
        assertNotNull(camera.camera.getParameters().getFocusAreas());
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);

        // The capture gets JpegCamera's green JPEG. The file written to target must be a JPEG of
        // equal width and height, which is read from its bounds alone.
        camera.findViewById(R.id.button_capture).performClick();
        assertTrue(AppHarness.waitFor(camera::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        assertTrue(o.outWidth > 0);
        assertEquals(o.outWidth, o.outHeight);
    }

    @Test
    public void cameraAlbumButtonHandsBackThePickedPicture() throws Exception {
        // The shared cursor list is emptied and the keeping store registered under "media" for
        // this test only.
        CursorKeepingMediaStore.cursors.clear();
        Robolectric.setupContentProvider(CursorKeepingMediaStore.class, "media");
        CameraActivity camera = AppHarness.launch(CameraActivity.class, new Intent().putExtra("path", new File(tmp.getRoot(), "x.jpeg").getPath()));
        // The button shows the newest picture; the library lookup behind it is closed.
        assertTrue(AppHarness.waitFor(() -> camera.albumButton.getDrawable() != null, 5000));
        // Cursor 0 is the first query, the one behind the thumbnail; it must already be closed.
        assertTrue(CursorKeepingMediaStore.cursors.get(0).isClosed());
        camera.findViewById(R.id.button_album).performClick();
        assertFalse(started(PhotoAlbumActivity.class).multipleChoice);
        // The album result is passed in under 102, and the camera hands that picture's path back
        // as "path" instead of a shot.
        shadowOf(camera).callOnActivityResult(102, Activity.RESULT_OK, pick(bag.getPath()));
        assertTrue(camera.isFinishing());
        assertEquals(bag.getPath(), shadowOf(camera).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void cropCutsATallPictureSquareAtTheScrolledPlace() throws Exception {
        // 100x300 with a red top half and blue bottom half. Scrolling far past the end is clamped
        // to the bottom, so the 100x100 square covers rows 200..300, all blue, and its centre
        // pixel is blue.
        File tall = picture(new File(tmp.getRoot(), "Shoes/tall.png"), 100, 300, Color.RED, Color.BLUE);
        PhotoCropActivity crop = AppHarness.launch(PhotoCropActivity.class, new Intent().setData(Uri.fromFile(tall)));
        AppHarness.settle(300);
        crop.scrollView.scrollTo(0, 100000);
        assertTrue(crop.scrollView.getScrollY() > 0);
        assertTrue(shown(crop.cropView));
        AppHarness.screenshot(crop, "crop");
        crop.findViewById(R.id.button_crop).performClick();
        assertTrue(AppHarness.waitFor(crop::isFinishing, 5000));
        String path = shadowOf(crop).getResultIntent().getStringExtra("path");
        // A cropped picture is saved to a new path, so the source file is left as it is.
        assertFalse(tall.getPath().equals(path));
        Bitmap square = BitmapFactory.decodeFile(path);
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        int middle = square.getPixel(50, 50);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
    }

    @Test
    public void cropPassesAWidePictureThrough() throws Exception {
        PhotoCropActivity crop = AppHarness.launch(PhotoCropActivity.class, new Intent().setData(Uri.fromFile(red)));
        crop.findViewById(R.id.button_crop).performClick();
        assertTrue(AppHarness.waitFor(crop::isFinishing, 5000));
        // Red is 120x90, wider than tall, and comes back with its own path unchanged, with nothing
        // cropped.
        assertEquals(red.getPath(), shadowOf(crop).getResultIntent().getStringExtra("path"));
    }

    static ArrayList<PreviewItem> items(File... files) {
        ArrayList<PreviewItem> items = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            PreviewItem item = new PreviewItem();
            // Ids are numbered from 1 in file order, and each item starts checked.
            item.id = i + 1;
            item.path = files[i].getPath();
            item.checked = true;
            items.add(item);
        }
        return items;
    }

    @Test
    public void previewPagesThroughAndUnchecks() throws Exception {
        Intent intent = new Intent().putParcelableArrayListExtra("items", items(red, blue)).putExtra("r", "t1");
        PreviewActivity preview = AppHarness.launch(PreviewActivity.class, intent);
        assertTrue(preview.checkBox.isChecked());
        shown(preview.pager.findViewWithTag(preview.adapter.getItems().get(0)).findViewById(R.id.img_view));
        AppHarness.screenshot(preview, "preview");
        assertEquals("2", ((TextView) preview.findViewById(R.id.photo_count)).getText().toString());
        preview.pager.setCurrentItem(1);
        preview.checkBox.performClick();
        // photo_count counts checked items, so unchecking page 1 takes it from 2 to 1.
        assertEquals("1", ((TextView) preview.findViewById(R.id.photo_count)).getText().toString());
        preview.findViewById(R.id.back_btn).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        // The back button returns flag 1 with every item and its checked state, not only the
        // checked ones.
        assertEquals(1, result.getIntExtra("flag", -1));
        ArrayList<PreviewItem> back = result.getParcelableArrayListExtra("items");
        assertTrue(back.get(0).checked);
        assertFalse(back.get(1).checked);
    }

    @Test
    public void previewDeletesAfterConfirmAndEndsWhenEmpty() throws Exception {
        Intent intent = new Intent().putExtra("mode", 1).putParcelableArrayListExtra("items", items(red, blue)).putExtra("position", 1);
        PreviewActivity preview = AppHarness.launch(PreviewActivity.class, intent);
        // Opened at position 1 of 2, so the title reads "2/2".
        assertEquals("2/2", preview.titleView.getText().toString());
        preview.findViewById(R.id.btn_delete).performClick();
        // The negative button keeps the picture, and the count stays 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, preview.adapter.getCount());
        preview.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // advance(0) runs the posted removal. The current item (blue) goes, and red remains as
        // "1/1".
        AppHarness.advance(0);
        assertEquals(1, preview.adapter.getCount());
        assertEquals(red.getPath(), preview.adapter.getItems().get(0).path);
        assertEquals("1/1", preview.titleView.getText().toString());
        preview.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.advance(0);
        // Deleting the last picture ends the screen with flag 0.
        assertTrue(preview.isFinishing());
        assertEquals(0, shadowOf(preview).getResultIntent().getIntExtra("flag", -1));
    }

    @Test
    public void previewHandsTheFilteredCopyBackToTheAlbum() throws Exception {
        PhotoInfo bags = new PhotoInfo();
        bags.setBucketName("Bags");
        bags.setBucketId(bag.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        PhotoActivity photos = AppHarness.launch(PhotoActivity.class, new Intent().putExtra("aibum", bags).putExtra("maxCount", 1));
        assertTrue(AppHarness.waitFor(() -> photos.photoGrid.getChildCount() > 0, 5000));
        // Item 0 is selected, and photo_preview then opens the preview for it.
        photos.photoGrid.performItemClick(photos.photoGrid.getChildAt(0), 0, 0);
        photos.findViewById(R.id.photo_preview).performClick();
        PreviewActivity preview = started(PreviewActivity.class);
        // The filter page hands back its saved copy.
        File copy = picture(new File(tmp.getRoot(), "MLSImage/copy.jpg"), 100, 100, Color.GREEN);
        // The model pairs bag as source with copy as output, given to the preview as the result of
        // request code 100.
        ImageEffectTransferModel model = new ImageEffectTransferModel();
        model.sourceUri = Uri.fromFile(bag);
        model.outputUri = Uri.fromFile(copy);
        shadowOf(preview).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("ImageEffectTransferModel", model));
        preview.findViewById(R.id.btn_ok).performClick();
        // The result reaches the album screen parcelled, as between any two screens.
        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds before reading, because after writing, the position sits at
        // the end and nothing could be read back.
        shadowOf(preview).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(photos).callOnActivityResult(200, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
        assertTrue(photos.isFinishing());
        // The photo screen returns the filtered copy's path, not bag's own path.
        assertEquals(copy.getPath(), shadowOf(photos).getResultIntent().getStringArrayExtra("selectpath")[0]);
    }

    @Test
    public void filterPutsAStampOnAndHandsBackTheSavedPicture() throws Exception {
        Intent intent = new Intent().setData(Uri.fromFile(bag)).putExtra("r", "t1");
        ImageFilterActivity filter = AppHarness.launch(ImageFilterActivity.class, intent);
        assertTrue(AppHarness.waitFor(() -> filter.items.size() > filter.filters.size(), 5000));
        // Items hold the stamps first and the filters after them, so the difference is the stamp
        // count, 2. Index stamps+1 is therefore filters.get(1), which matches the key checked
        // later.
        int stamps = filter.items.size() - filter.filters.size();
        assertEquals(2, stamps);
        filter.selectorGrid.performItemClick(null, stamps + 1, stamps + 1);
        // Index 0 is the first stamp, and it is placed on the picture. A click on the second stamp
        // at index 1 then brings up the toast instead.
        filter.selectorGrid.performItemClick(null, 0, 0);
        assertTrue(AppHarness.waitFor(() -> !filter.imageView.isStampDelete(), 5000));
        AppHarness.screenshot(filter, "filter");
        filter.selectorGrid.performItemClick(null, 1, 1);
        assertEquals(filter.getString(R.string.imagefilter_toast_txt), ShadowToast.getTextOfLatestToast());

        filter.findViewById(R.id.imagefilter_btn_finish).performClick();
        assertTrue(AppHarness.waitFor(filter::isFinishing, 5000));
        ImageEffectTransferModel model = shadowOf(filter).getResultIntent().getParcelableExtra("ImageEffectTransferModel");
        assertEquals(Uri.fromFile(bag), model.sourceUri);
        assertTrue(new File(model.outputUri.getPath()).length() > 0);
        // The model records the chosen filter, the placed stamp's label, a crop rectangle and an
        // output file that is not empty.
        assertEquals(filter.filters.get(1).key, model.effectOption.key);
        assertEquals("爱心", model.effectDescriptor.label);
        assertNotNull(model.cropRect);

        // Reopened on the edited picture with the model (as PreviewActivity's filter button does), the edit comes back.
        Intent again = new Intent().setData(model.outputUri).putExtra("ImageEffectTransferModel", model).putExtra("r", "t1");
        ImageFilterActivity reopened = AppHarness.launch(ImageFilterActivity.class, again);
        assertTrue(AppHarness.waitFor(() -> !reopened.imageView.isStampDelete(), 5000));
        // Reopened with the model, the screen selects filter 1 again and restores the stamp, whose
        // last x point equals cropRect's width.
        assertEquals(1, reopened.selectedIndex);
        assertEquals(model.cropRect.width, reopened.imageView.getLastPointX());
    }

    @Test
    public void cameraScreensAlbumPickIsCroppedBeforeUpload() throws Exception {
        UploadActivity upload = AppHarness.launch(UploadActivity.class, new Intent().putExtra("action", "takephoto"));
        started(CameraActivity.class);
        // The camera result under 101 does not upload yet; it starts PhotoCropActivity on blue and
        // keeps the progress bar invisible.
        shadowOf(upload).callOnActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("path", blue.getPath()));
        assertEquals(Uri.fromFile(blue), started(PhotoCropActivity.class).getIntent().getData());
        assertEquals(View.INVISIBLE, upload.progressBar.getVisibility());
        // Only the crop result under 105 shows the progress bar and starts the upload, which ends
        // with the screen finishing.
        shadowOf(upload).callOnActivityResult(105, Activity.RESULT_OK, new Intent().putExtra("path", blue.getPath()));
        assertEquals(View.VISIBLE, upload.progressBar.getVisibility());
        assertTrue(AppHarness.waitFor(upload::isFinishing, 10000));
    }

    @Test
    @Config(shadows = PlainFileUtils.class)
    public void uploadTurnsThePictureAsItsOrientationTagSays() throws Exception {
        File turned = picture(new File(tmp.getRoot(), "Shoes/turned.jpg"), 120, 90, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(turned.getPath());
        // A 180° orientation tag is written into a red-over-blue JPEG. The upload must rotate the
        // pixels, so blue is expected on top.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        UploadActivity upload = AppHarness.launch(UploadActivity.class, new Intent().putExtra("action", "opengallery"));
        started(PhotoAlbumActivity.class);
        shadowOf(upload).callOnActivityResult(102, Activity.RESULT_OK, pick(turned.getPath()));
        assertTrue(AppHarness.waitFor(upload::isFinishing, 10000));
        // The upload-success broadcast carries the server's JSON response, and its o_pic_url is
        // downloaded to check the stored pixels.
        Intent sent = shadowOf(upload.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.valnorix.merchantclient.action.upload.success".equals(i.getAction())).findFirst().get();
        Bitmap uploaded;
        try (InputStream in = new URL(new JSONObject(sent.getStringExtra("response")).getString("o_pic_url")).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // Upside down, as the tag says: the blue band is on top.
        int top = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 8);
        assertTrue(Color.blue(top) > 200 && Color.red(top) < 50);
    }

    @Test
    public void failedUploadToastsAndCloses() throws Exception {
        UploadActivity upload = AppHarness.launch(UploadActivity.class, new Intent().putExtra("action", "opengallery").putExtra("caller", "ImActivity"));
        started(PhotoAlbumActivity.class);
        // The server is stopped before the album result arrives, so the upload shows progress,
        // fails, gives the expected failure toast and closes.
        AppHarness.stopServer();
        shadowOf(upload).callOnActivityResult(102, Activity.RESULT_OK, pick(red.getPath()));
        assertEquals(View.VISIBLE, upload.progressBar.getVisibility());
        assertTrue(AppHarness.waitFor(upload::isFinishing, 10000));
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }
}

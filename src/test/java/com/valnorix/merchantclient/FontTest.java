package com.valnorix.merchantclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.valnorix.merchantclient.activity.ReportActivty;
import com.valnorix.merchantclient.util.FontManager;
import com.velnera.jni.ftftottfJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;

/** The app font: the asset is copied, run through the native subset library and loaded; the app's widgets use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontTest {
    /**
     * The JVM binds a native library to the first class loader that loads it, and Robolectric gives each
     * sandbox its own loader; when another sandbox of this JVM got the stand-in first, a copy is bound here.
     */
    private static void linkNativeLibraryHere() throws Exception {
        try {
            new ftftottfJNI().ttfInitFTF(new byte[0]);
        } catch (UnsatisfiedLinkError boundElsewhere) {
            File copy = File.createTempFile("ftftottf", ".so");
            copy.deleteOnExit();
            Files.copy(new File(System.getProperty("java.library.path"), System.mapLibraryName("ftftottf.android")).toPath(),
                    copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getPath());
        }
    }

    @Test
    public void startupSubsetsTheAssetFontAndTheWidgetsUseIt() throws Exception {
        ValnorixApplication app = (ValnorixApplication) AppHarness.context();
        linkNativeLibraryHere();
        // The Application's own start may still be converting; let it end, then load afresh as the start does.
        AppHarness.waitFor(() -> FontManager.typeface != null, 3000);
        File out = new File(app.getFilesDir(), "HYXiZYJF.ttf");
        out.delete();
        startFontLoad(app);

        assertTrue("font loaded", AppHarness.waitFor(() -> FontManager.typeface != null, 20000));
        byte[] asset;
        try (InputStream in = app.getAssets().open("HYXiZYJF.ttf")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(out.toPath()));
        assertFalse(new File(app.getFilesDir(), "temp.ttf").exists());

        ReportActivty screen = AppHarness.launch(ReportActivty.class, new Intent(app, ReportActivty.class));
        for (int id : new int[]{R.id.title, R.id.intro_report, R.id.submit}) {
            TextView view = (TextView) screen.findViewById(id);
            assertNotNull(view);
            assertSame(FontManager.typeface, view.getTypeface());
        }
    }

    /** A start as the Application makes it: no typeface yet, no load running. */
    private static void startFontLoad(ValnorixApplication app) {
        FontManager.typeface = null;
        FontManager.fontLoadLock = false;
        ReflectionHelpers.setStaticField(FontManager.class, "loading", new AtomicBoolean(false));
        FontManager.loadFont(new ApplicationHandler(app));
    }

    @Test
    public void aFailedConversionIsDoneAgainAtTheNextStart() throws Exception {
        ValnorixApplication app = (ValnorixApplication) AppHarness.context();
        linkNativeLibraryHere();
        AppHarness.waitFor(() -> FontManager.typeface != null, 3000);
        File out = new File(app.getFilesDir(), "HYXiZYJF.ttf");
        File temp = new File(app.getFilesDir(), "temp.ttf");
        out.delete();
        ftftottfJNI library = ReflectionHelpers.getStaticField(FontManager.class, "fontJni");
        AtomicBoolean tried = new AtomicBoolean();
        // The native library cannot read the font, so the conversion writes nothing.
        ReflectionHelpers.setStaticField(FontManager.class, "fontJni", new ftftottfJNI() {
            @Override
            public int ttfInitFTF(byte[] font) {
                tried.set(true);
                return 0;
            }
        });
        try {
            startFontLoad(app);
            assertTrue(AppHarness.waitFor(() -> tried.get() && !temp.exists(), 5000));
        } finally {
            ReflectionHelpers.setStaticField(FontManager.class, "fontJni", library);
        }

        startFontLoad(app);
        assertTrue("font loaded", AppHarness.waitFor(() -> FontManager.typeface != null, 20000));
        assertTrue(out.length() > 0);
    }
}

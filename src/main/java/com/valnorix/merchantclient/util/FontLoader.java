/*
 * Background job started by FontManager.loadFont. When the final font file exists, it loads it
 * through loadTypeface. Otherwise it clears the temp file, copies the bundled font from assets to
 * the temp path, and starts a FontSubsetTask thread that writes the final font path and reports to
 * the given handler.
 */
package com.valnorix.merchantclient.util;

import android.os.Handler;

import java.io.File;

/**
 * No typeface is loaded on the subset path here; the result goes only to resultHandler.
 */
final class FontLoader implements Runnable {
    final Handler resultHandler;
    
    FontLoader(Handler handler) {
        this.resultHandler = handler;
    }
    
    @Override
    public final void run() {
        File f = new File(FontManager.fontPath);
        if (!f.exists()) {
            f = new File(FontManager.fontPath);
            if (f != null && f.exists()) f.delete();
            FontManager.deleteTempFont();
            // copy the font out of the assets and convert it in the background
            if (FontManager.copyFontFromAssets()) {
                com.velnera.subset.FontSubsetTask task = new com.velnera.subset.FontSubsetTask();
                task.setPaths(FontManager.tempFontPath, FontManager.fontPath);
                task.setFontLibrary(FontManager.fontJni);
                task.setHandler(resultHandler);

                Thread subsetThread = new Thread(task);
                subsetThread.start();
            }
        } else {
            // Runs on this background thread, so the typeface field is set off the caller's
            // thread.
            FontManager.loadTypeface();
        }
    }
}

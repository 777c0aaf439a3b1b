/*
 * Runnable that calls subsetFont on whichever thread executes it, then sends the optional handler
 * a message whose obj is the output path. run does nothing unless both paths and the library have
 * been set; the message is sent whether or not subsetting succeeded, since subsetFont returns no
 * result.
 */
package com.velnera.subset;

import android.os.Handler;
import android.os.Message;

import com.velnera.jni.ftftottfJNI;

public final class FontSubsetTask implements Runnable {
    
    private String fontPath = null;
    private String outputPath = null;
    private ftftottfJNI fontLibrary = null;
    private Handler handler = null; 
    
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }
    public final void setPaths(String fontPath, String outputPath) {
        this.fontPath = fontPath;
        this.outputPath = outputPath;
    }
    public final void setFontLibrary(ftftottfJNI library) {
        this.fontLibrary = library;
    }

    @Override
    public final void run() {
        if(null != fontPath && null != outputPath && null != fontLibrary) {
            fontLibrary.subsetFont(fontPath, outputPath);
            Message message = new Message();
            message.obj = outputPath;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }
}

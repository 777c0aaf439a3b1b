/*
 * Handler that, for any message and ignoring its contents, has FontManager delete its temporary
 * font and load the typeface; created in ValnorixApplication.onCreate, it runs on the main looper.
 */
package com.valnorix.merchantclient;

import android.os.Handler;
import android.os.Message;

import com.valnorix.merchantclient.util.FontManager;

final class ApplicationHandler extends Handler {
    
    final ValnorixApplication application ;
    
    ApplicationHandler(ValnorixApplication application){
        super();
        
        this.application = application ;
        
    }

    @Override
    public final void handleMessage(Message msg) {
        FontManager.deleteTempFont();
        FontManager.loadTypeface();
    }
}

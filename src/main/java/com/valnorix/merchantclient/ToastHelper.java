/*
 * Keeps one Toast for the whole process, so a new message replaces the previous text rather than
 * queuing another toast. Both methods create it lazily from the application context, set text and
 * duration, and return it unshown.
 */
package com.valnorix.merchantclient;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper extends Toast {
    
    static private Toast sharedToast = null;
    
    protected ToastHelper() {
        super(null);
    }
    
    /**
     * Only the first caller's application context creates the toast. Callers still have to call
     * show() on the result.
     */
    public static Toast showToast(Context context, CharSequence text, int duration) {
        if(sharedToast == null) {
            sharedToast = Toast.makeText(context.getApplicationContext(), "", duration);
        }
        sharedToast.setText(text);
        sharedToast.setDuration(duration);
        return sharedToast;
    }
    
    /**
     * Always uses LENGTH_SHORT, and resolves resId through the caller's context.
     */
    public static Toast showToastResId(Context context, int resId) {
        if(sharedToast == null) {
            sharedToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        sharedToast.setText(context.getString(resId));
        sharedToast.setDuration(Toast.LENGTH_SHORT);
        return sharedToast;
    }
    
}

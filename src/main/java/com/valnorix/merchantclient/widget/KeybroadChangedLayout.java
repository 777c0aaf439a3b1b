/*
 * LinearLayout that takes height changes at constant width as the soft keyboard opening or
 * closing. It passes the height difference to a KeyboardChangeDispatcher.
 */
package com.valnorix.merchantclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valnorix.merchantclient.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class KeybroadChangedLayout extends LinearLayout {

    public interface OnKeyboardChangeListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden(int keyboardHeight);
    }
    
    private OnKeyboardChangeListener handler = new KeyboardChangeDispatcher(this);

    /**
     * Static, so registrations are shared by all instances and stay until removeListener is
     * called.
     */
    static List<OnKeyboardChangeListener> listeners = new ArrayList<OnKeyboardChangeListener>();
    
    public KeybroadChangedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public KeybroadChangedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Null and already registered listeners are ignored, so each listener appears at most once.
     */
    public static void addListener(OnKeyboardChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OnKeyboardChangeListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.log("KeybroadChangedLayout", "onSizeChanged" + w + " " + h + " " + oldw + " " + oldh);
        // The first sizing (oldh == 0) and any width change are skipped. A shrink from 1800 to
        // 1100 reports the keyboard shown with 700; growth, or an unchanged height, reports it
        // hidden with the difference.
        if (w == oldw && oldh != 0) {
            if (h < oldh) {
                handler.onKeyboardShown(oldh - h);
            }
            else {
                handler.onKeyboardHidden(h - oldh);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
}

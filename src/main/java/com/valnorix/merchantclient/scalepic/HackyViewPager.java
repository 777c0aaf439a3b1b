/*
 * Intercepts touches like ViewPager, but an IllegalArgumentException thrown by the superclass is
 * printed and treated as no interception. The gesture then goes on to the child view instead of
 * crashing.
 */
package com.valnorix.merchantclient.scalepic;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyViewPager(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on; the superclass gets only context and attrs.
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        try {
        	intercepted = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        	return false;
        }
        return intercepted;
    }

}

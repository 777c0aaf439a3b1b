/*
 * Android TextView that applies the shared FontManager typeface whenever one is set. All three
 * constructors apply it, and so does any later change of text appearance.
 */
package com.valnorix.merchantclient.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valnorix.merchantclient.util.FontManager;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }

    public TextView(Context context) {
        super(context);
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }

    /**
     * A style applied here can set its own typeface, so the shared typeface is applied again after
     * the super call.
     */
    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
   
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }
}

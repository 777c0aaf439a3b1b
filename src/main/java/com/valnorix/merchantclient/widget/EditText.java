/*
 * Android EditText that uses the shared FontManager typeface whenever one is set. Each of its
 * three constructors applies it, and so does any later change of text appearance.
 */
package com.valnorix.merchantclient.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valnorix.merchantclient.util.FontManager;

public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }

    public EditText(Context context) {
        super(context);
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }

    /**
     * Applying a text appearance style can change the typeface, so the shared one is set again
     * after the super call.
     */
    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
   
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }
}

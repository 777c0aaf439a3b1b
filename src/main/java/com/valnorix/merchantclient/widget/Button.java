/*
 * Android Button that uses the shared FontManager typeface whenever one is set, both at
 * construction and after a text appearance change.
 */
package com.valnorix.merchantclient.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valnorix.merchantclient.util.FontManager;

public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
   
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }

    /**
     * A text appearance style can replace the typeface, so the shared one is set again afterwards.
     */
    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
    
        if (FontManager.typeface != null) {
            setTypeface(FontManager.typeface);
        }
    }
}

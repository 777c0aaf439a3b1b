/*
 * A LinearLayout with no behaviour of its own: both constructors pass the context, XML attributes
 * and, when given, the default style straight to LinearLayout so the view can be inflated from
 * layout files.
 */
package android.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ActionBarOverlayLayout extends LinearLayout {

    public ActionBarOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionBarOverlayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}

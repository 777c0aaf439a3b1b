/*
 * Input filter that stops a typed semicolon from reaching the label input field.
 */
package com.valnorix.merchantclient.widget;

import android.text.InputFilter;
import android.text.Spanned;

final class SemicolonFilter implements InputFilter {
    final AutoWrapView wrapView;

    SemicolonFilter(AutoWrapView wrapView) {
        this.wrapView = wrapView;
    }

    /**
     * An empty result drops the inserted text; null keeps it as is. Only input equal to ";" is
     * dropped.
     */
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (";".equals(source)) {
            return "";
        }
        else {
            return null;
        }
    }
}

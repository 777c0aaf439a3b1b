package com.valnorix.merchantclient.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and size helpers.
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    /** Focuses view and opens the soft keyboard on it. */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Closes the soft keyboard; a null view falls back to the activity's focused view. */
    public static void hideKeyboard(Context context, View view) {
        if (context == null) return;
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
            if (view == null) view = ((Activity) context).getWindow().getDecorView();
        }
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(Context context, int dip) {
        return dpToPx(context, dip);
    }

    /** A text size in px, rounded to whole pixels, as the size of an inline emoji. */
    public static float scaleSize(float textSize) {
        return Math.round(textSize);
    }

    /** Sets a background drawable resource, keeping the view's padding. */
    public static void setBackground(View view, int resId) {
        int left = view.getPaddingLeft(), top = view.getPaddingTop();
        int right = view.getPaddingRight(), bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }
}

package com.valnorix.merchantclient.activity;

import android.widget.EditText;

/**
 * Scrolls the report form so that the edited text field sits in view once the keyboard has
 * opened: by the height the scroll view lost since scrollToEdit measured it, at least down to
 * the field's top.
 */
final class ScrollToViewRunnable implements Runnable {
    final ReportActivty reportActivity;
    final int oldHeight;
    final EditText editText;

    ScrollToViewRunnable(ReportActivty activity, int height, EditText view) {
        reportActivity = activity;
        oldHeight = height;
        editText = view;
    }

    @Override
    public void run() {
        int shrink = oldHeight - reportActivity.scrollView.getMeasuredHeight();
        int y = Math.max(editText.getTop(), reportActivity.scrollView.getScrollY() + Math.max(shrink, 0));
        reportActivity.scrollView.smoothScrollTo(0, y);
    }
}

/*
 * Keeps an AutoWrapView's input usable on tap: pending text is committed as a label, then the
 * keyboard is shown for the input field, which takes focus.
 */
package com.valnorix.merchantclient.widget;

import android.view.View;

import com.valnorix.merchantclient.util.KeyboardUtil;

final class AutoWrapClickListener implements View.OnClickListener {
    final AutoWrapView wrapView;

    AutoWrapClickListener(AutoWrapView wrapView) {
        this.wrapView = wrapView;
    }

    @Override
    public final void onClick(View view) {
        // Commit first so typed text becomes a label before the field is refocused; commitInput
        // does nothing while the field is absent or empty.
        wrapView.commitInput();
        if (wrapView.inputField != null) {
            KeyboardUtil.showKeyboard(wrapView.getContext(), wrapView.inputField);
            wrapView.inputField.requestFocus();
        }
    }
}

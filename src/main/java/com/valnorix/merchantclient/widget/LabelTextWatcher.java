/*
 * Swaps the label input field's background between an empty style and a typing style after each
 * edit.
 */
package com.valnorix.merchantclient.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.util.KeyboardUtil;

final class LabelTextWatcher implements TextWatcher {

    final AutoWrapView wrapView;
    final EditText inputField;

    LabelTextWatcher(AutoWrapView wrapView, EditText inputField) {
        this.wrapView = wrapView;
        this.inputField = inputField;
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The background is chosen again after every edit, so clearing the field brings back the empty
     * style.
     */
    public final void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            KeyboardUtil.setBackground(inputField, R.drawable.im_label_empty);
        }
        else {
            KeyboardUtil.setBackground(inputField, R.drawable.im_label_input);
        }
    }
}

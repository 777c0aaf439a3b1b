/*
 * Reveals the title_save button of ContactDetailActivity as soon as the watched text changes, so
 * the save action appears only after an edit; the two other TextWatcher callbacks are empty.
 */
package com.valnorix.merchantclient.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.valnorix.merchantclient.R;

final class ContactDetailTextWatcher implements TextWatcher {
   final  ContactDetailActivity contactDetailActivity;

    ContactDetailTextWatcher(ContactDetailActivity activity) {
        contactDetailActivity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s,  int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing here hides the button again, so it stays visible even if the text is edited back
        // to its old value.
        contactDetailActivity.findViewById(R.id.title_save).setVisibility(View.VISIBLE);
    }
};

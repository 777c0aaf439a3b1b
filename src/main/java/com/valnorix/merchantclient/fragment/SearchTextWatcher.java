/*
 * Runs a search in SearchFragment on every text change in the field, and hides the search_result
 * view instead when the text becomes empty.
 */
package com.valnorix.merchantclient.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.valnorix.merchantclient.R;

final class SearchTextWatcher implements TextWatcher {
    final SearchFragment fragment;

    SearchTextWatcher(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();
        // An empty query never reaches SearchFragment.search; clearing the field only hides the
        // result view.
        if (TextUtils.isEmpty(text)) {
            this.fragment.rootView.findViewById(R.id.search_result).setVisibility(View.GONE);
        } else {
            SearchFragment.search(this.fragment, text);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

package com.valnorix.merchantclient.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Remembers the tapped account row as the fragment's currentItem and hands it to openContactDetail.
 */
final class AccountListItemClickListener implements AdapterView.OnItemClickListener {
    final AccountFragment fragment;

    AccountListItemClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.adapter.getCount() > position) {
            // currentItem is stored before openContactDetail runs, so the handler and later code read
            // the tapped row.
            fragment.currentItem = fragment.adapter.getItemAt(position);
            AccountFragment.openContactDetail(this.fragment, this.fragment.currentItem);
        }
    }
}

package com.valnorix.merchantclient.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Remembers the tapped account row as the fragment's currentItem and hands it to openContactDetail.
 */
final class AccountListItemClickListener implements AdapterView.OnItemClickListener {
    final AccountFragment fragment;

    AccountListItemClickListener(AccountFragment paramAccountFragment) {
        this.fragment = paramAccountFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        if (fragment.adapter.getCount() > paramInt) {
            // currentItem is stored before openContactDetail runs, so the handler and later code read
            // the tapped row.
            fragment.currentItem = fragment.adapter.getItemAt(paramInt);
            AccountFragment.openContactDetail(this.fragment, this.fragment.currentItem);
        }
    }
}

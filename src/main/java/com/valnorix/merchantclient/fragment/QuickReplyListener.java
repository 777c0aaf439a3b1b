package com.valnorix.merchantclient.fragment;

import android.content.Intent;

/**
 * Opens the contact picked from the search results once the search panel has faded out.
 */
final class QuickReplyListener implements Runnable {
    final SearchFragment fragment;
    final Intent intent;

    QuickReplyListener(SearchFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void run() {
        if (fragment.getActivity() != null) {
            fragment.startActivity(intent);
        }
    }
}

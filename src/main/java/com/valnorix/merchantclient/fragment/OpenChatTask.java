package com.valnorix.merchantclient.fragment;

import android.content.Intent;

/**
 * Opens the chat picked from the search results once the search panel has faded out.
 */
class OpenChatTask implements Runnable {
    final SearchFragment fragment;
    final Intent intent;

    OpenChatTask(SearchFragment fragment, Intent intent) {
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

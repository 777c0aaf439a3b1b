package com.valnorix.merchantclient.fragment;

import android.content.Intent;

/**
 * Opens the contact picked from the search results once the search panel has faded out.
 */
final class OpenContactTask extends OpenChatTask {

    OpenContactTask(SearchFragment fragment, Intent intent) {
        super(fragment, intent);
    }
}

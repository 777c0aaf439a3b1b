package com.valnorix.merchantclient.fragment;

/**
 * Wraps refreshSearch in a Runnable so it can be posted or scheduled.
 */
final class SearchRefreshTask implements Runnable {
    final SearchFragment fragment;

    SearchRefreshTask(SearchFragment paramSearchFragment) {
        this.fragment = paramSearchFragment;
    }

    @Override
    public final void run() {
        SearchFragment.refreshSearch(this.fragment);
    }
}

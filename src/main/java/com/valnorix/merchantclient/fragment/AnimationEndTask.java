package com.valnorix.merchantclient.fragment;

/**
 * Wraps endAnimation in a Runnable so it can be posted or scheduled.
 */
final class AnimationEndTask implements Runnable {
    final SearchFragment fragment;

    AnimationEndTask(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        SearchFragment.endAnimation(this.fragment);
    }
}

/*
 * Runnable that calls runDeferred on the RefreshView it holds.
 */
package com.valnorix.merchantclient.views;

final class RefreshRunnable implements Runnable {
    final RefreshView view;

    RefreshRunnable(RefreshView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.runDeferred();
    }
}

package com.valnorix.merchantclient.im;

/**
 * 滚动列表的Runnable
 */
final class ListScrollRunnable implements Runnable {
    /**
     * Holds the list and target position so selectImmediately can run later from a queue.
     */
    final IMListView view;
    final int position;

    ListScrollRunnable(IMListView imListView, int position) {
        this.view = imListView;
        this.position = position;
    }

    @Override
    public final void run() {
        this.view.selectImmediately(this.position);
    }
}

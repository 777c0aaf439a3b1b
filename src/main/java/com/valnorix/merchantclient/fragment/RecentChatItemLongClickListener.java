package com.valnorix.merchantclient.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records the long-pressed row as selectedItem for the context menu, only for lists tagged "im".
 */
final class RecentChatItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final RecentChatFragment fragment;

    RecentChatItemLongClickListener(RecentChatFragment paramRecentChatFragment) {
        this.fragment = paramRecentChatFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        if ((this.fragment.adapter.getCount() > paramInt) && (paramAdapterView.getTag().equals("im")))
            this.fragment.selectedItem = this.fragment.adapter.itemAt(paramInt);
        // Returning false leaves the long press unconsumed, so the context menu still opens.
        return false;
    }
}

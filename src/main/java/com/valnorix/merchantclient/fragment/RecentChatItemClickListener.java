package com.valnorix.merchantclient.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens a chat. selectedItem is set before openChat and is also the row DeleteChatCallback
 * later removes.
 */
final class RecentChatItemClickListener implements AdapterView.OnItemClickListener {
    final RecentChatFragment fragment;

    RecentChatItemClickListener(RecentChatFragment paramRecentChatFragment) {
        this.fragment = paramRecentChatFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        if (this.fragment.adapter.getCount() > paramInt) {
            this.fragment.selectedItem = this.fragment.adapter.itemAt(paramInt);
            this.fragment.openChat(this.fragment.selectedItem);
        }
    }
}

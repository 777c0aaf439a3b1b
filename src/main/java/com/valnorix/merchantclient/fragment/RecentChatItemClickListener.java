package com.valnorix.merchantclient.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens a chat. selectedItem is set before openChat and is also the row DeleteChatCallback
 * later removes.
 */
final class RecentChatItemClickListener implements AdapterView.OnItemClickListener {
    final RecentChatFragment fragment;

    RecentChatItemClickListener(RecentChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.fragment.adapter.getCount() > position) {
            this.fragment.selectedItem = this.fragment.adapter.itemAt(position);
            this.fragment.openChat(this.fragment.selectedItem);
        }
    }
}

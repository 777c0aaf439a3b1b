/*
 * Records the long-pressed row as selectedItem, the row a later delete acts on, but only when the
 * list's tag is "im".
 */
package com.valnorix.merchantclient.fragment;

import android.view.View;
import android.widget.AdapterView;

final class RecentChatItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final RecentChatFragment fragment;

    RecentChatItemLongClickListener(RecentChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if ((this.fragment.adapter.getCount() > position) && (parent.getTag().equals("im")))
            this.fragment.selectedItem = this.fragment.adapter.itemAt(position);
        // Returning false leaves the long press unconsumed, so the context menu can still open.
        return false;
    }
}

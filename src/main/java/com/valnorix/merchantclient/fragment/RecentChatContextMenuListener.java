/*
 * Builds the long-press menu for a recent chat: a header title and two entries in group 1 with
 * item ids 1 and 2, which the menu selection handling tells apart by id.
 */
package com.valnorix.merchantclient.fragment;

import android.view.ContextMenu;
import android.view.View;

final class RecentChatContextMenuListener implements View.OnCreateContextMenuListener {
    final RecentChatFragment fragment;

    RecentChatContextMenuListener(RecentChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作选项");
        menu.add(1, 1, 0, "删除对话");
        menu.add(1, 2, 0, "查看对话");
    }
}

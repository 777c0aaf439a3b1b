package com.valnorix.merchantclient.fragment;

import android.view.ContextMenu;
import android.view.View;

/**
 * Builds the long-press menu for a chat row. Item ids 1 and 2 in group 1 identify the two actions.
 */
final class RecentChatContextMenuListener implements View.OnCreateContextMenuListener {
    final RecentChatFragment fragment;

    RecentChatContextMenuListener(RecentChatFragment paramRecentChatFragment) {
        this.fragment = paramRecentChatFragment;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
        paramContextMenu.setHeaderTitle("操作选项");
        paramContextMenu.add(1, 1, 0, "删除对话");
        paramContextMenu.add(1, 2, 0, "查看对话");
    }
}

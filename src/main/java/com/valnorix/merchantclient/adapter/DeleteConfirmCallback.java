/*
 * Runs when the delete dialog is confirmed and asks FastReplyActivity to delete the reply held by
 * the originating DeleteClickListener. If the shared context is any other kind, confirming does
 * nothing; cancelling always does nothing.
 */
package com.valnorix.merchantclient.adapter;

import com.valnorix.merchantclient.activity.FastReplyActivity;
import com.valnorix.merchantclient.dialog.ActionChoiceDialog;

final class DeleteConfirmCallback implements ActionChoiceDialog.OnChoiceListener {

    final DeleteClickListener parent;

    DeleteConfirmCallback(DeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onConfirm() {
        if (QuickReplyAdapter.context instanceof FastReplyActivity) {
            FastReplyActivity frActivity = (FastReplyActivity) QuickReplyAdapter.context;
            frActivity.deleteReply(parent.reply);
        }
    }

    @Override
    public final void onCancel() {
    }
}

/*
 * Handles a tap on a quick reply's delete button by showing a confirm dialog with an empty title,
 * built from string resources and QuickReplyAdapter's shared static context. It passes itself to
 * DeleteConfirmCallback, which reads the reply from it when the user confirms.
 */
package com.valnorix.merchantclient.adapter;

import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.dialog.ActionChoiceDialog;
import com.valnorix.merchantclient.model.ReplyListResponse.Reply;

final class DeleteClickListener implements View.OnClickListener {

    final Reply reply;
    final QuickReplyAdapter parent;

    DeleteClickListener(QuickReplyAdapter parent, Reply reply) {
        this.parent = parent;
        this.reply = reply;
    }

    @Override
    public final void onClick(View v) {
        String msg = QuickReplyAdapter.context.getResources().getString(R.string.im_del_fastreply);
        String confirm = QuickReplyAdapter.context.getResources().getString(R.string.im_btn_sure);
        String cancel = QuickReplyAdapter.context.getResources().getString(R.string.im_btn_cancel);
        ActionChoiceDialog acDialog = new ActionChoiceDialog(QuickReplyAdapter.context, "", msg, confirm, cancel, new DeleteConfirmCallback(this));
        acDialog.show();
    }
}

/*
 * Handles a tap on a quick reply's edit button by asking FastReplyActivity to start editing that
 * reply. It does nothing unless QuickReplyAdapter's shared static context is a FastReplyActivity.
 */
package com.valnorix.merchantclient.adapter;

import android.view.View;

import com.valnorix.merchantclient.activity.FastReplyActivity;
import com.valnorix.merchantclient.model.ReplyListResponse.Reply;

final class EditClickListener implements View.OnClickListener {

    final Reply reply;
    final QuickReplyAdapter parent;

    EditClickListener(QuickReplyAdapter parent, Reply reply) {
        this.parent = parent;
        this.reply = reply;
    }

    @Override
    public final void onClick(View v) {
        if (QuickReplyAdapter.context instanceof FastReplyActivity) {
            FastReplyActivity frActivity = (FastReplyActivity) QuickReplyAdapter.context;
            frActivity.startEditing(reply);
        }
    }
}

/*
 * Inserts a chosen quick reply at the end of the chat input.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.fragment.QuickReplyFragment;

final class QuickReplyListener
    implements QuickReplyFragment.OnQuickReplySelectedListener
{
    final ImActivity activity;

    QuickReplyListener(ImActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReplySelected(String s)
    {
        activity.messageInput.append(s);
        // Moves the cursor to the end so further typing follows the inserted reply.
        activity.messageInput.setSelection(activity.messageInput.length());
    }
}

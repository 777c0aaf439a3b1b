package com.valnorix.merchantclient.im;

import android.view.View;
import android.widget.AbsListView;

/**
 * Loads older chat history when the list comes to rest at its top.
 */
final class ChatScrollListener
    implements android.widget.AbsListView.OnScrollListener
{
    final ImActivity activity;

    ChatScrollListener(ImActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int scrollState)
    {
        switch(scrollState)
        {
        // 0 is SCROLL_STATE_IDLE; while the list is moving, the loading view is left as it is.
        case SCROLL_STATE_IDLE:
            activity.chatList.getLastVisiblePosition();
            activity.chatList.getCount();
            // Scrolled to the top while idle: load older messages if there are any
            if(activity.chatList.getFirstVisiblePosition() == 0 && activity.hasMoreHistory && activity.networkAvailable)
            {
                activity.loadHistoryView.setVisibility(View.VISIBLE);
                // The request is anchored on the id of the oldest message the adapter holds and
                // names the chat partner.
                activity.chatManager.loadHistory(activity.chatAdapter.getFirstMessageId(), activity.peerId);
                return;
            }
            // Any idle stop away from the top, or with no more history, hides the loading view.
            activity.loadHistoryView.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public final void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
}

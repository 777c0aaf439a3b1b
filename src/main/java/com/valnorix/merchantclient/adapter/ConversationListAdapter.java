/*
 * Backs a ListView of recent conversations with a list keyed by user id. indexOf does a linear
 * search on uid, and every lookup, removal and unread reset goes through it. setItems merges
 * incoming users into the list, re-sorts with ImChatUser's natural ordering and then redraws.
 * getView binds the avatar, nickname, last message, time and an unread badge. The dirty and
 * loading flags are only stored here for callers to read and set.
 */
package com.valnorix.merchantclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.im.ImListResponse.ImChatUser;
import com.valnorix.merchantclient.util.FormatUtils;
import com.valnorix.merchantclient.util.ImageUtils;
import com.valnorix.merchantclient.util.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the recent chat list, one per user id, newest message first. setItems merges: a row
 * already listed is replaced, a new one is added.
 */
public class ConversationListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImChatUser> items = new ArrayList<ImChatUser>();

    /** Set when a row may be missing; the list reloads on its next resume. */
    public boolean dirty = false;
    /** True while a page is being loaded. */
    public boolean loading = false;

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows whose uid is null never match, so they cannot be found, replaced or removed by id.
     * Returns -1 when the id is absent.
     */
    private int indexOf(String userId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uid != null && items.get(i).uid.equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    public final boolean hasItem(String userId) {
        return indexOf(userId) >= 0;
    }

    public final boolean containsPeer(String userId) {
        return hasItem(userId);
    }

    public final ImChatUser getItemByKey(String userId) {
        int index = indexOf(userId);
        return index >= 0 ? items.get(index) : null;
    }

    /**
     * A null list is ignored without a redraw. A user id repeated within one incoming list ends as
     * a single row holding the last copy, because the second occurrence finds the row just added
     * by the first.
     */
    public final void setItems(List<ImChatUser> list) {
        if (list == null) {
            return;
        }
        for (ImChatUser user : list) {
            int index = indexOf(user.uid);
            if (index >= 0) {
                items.set(index, user);
            } else {
                items.add(user);
            }
        }
        // Order after a merge comes entirely from ImChatUser's compareTo.
        Collections.sort(items);
        notifyDataSetChanged();
    }

    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public final void removeItem(String userId) {
        int index = indexOf(userId);
        if (index >= 0) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Removal by object relies on ImChatUser.equals. Nothing is redrawn when the user was not
     * listed.
     */
    public final void removeItem(ImChatUser user) {
        if (user != null && items.remove(user)) {
            notifyDataSetChanged();
        }
    }

    /**
     * The count is reset on the listed object itself, so getUnreadCount reflects the change at
     * once.
     */
    public final void clearUnread(String userId) {
        ImChatUser user = getItemByKey(userId);
        if (user != null) {
            user.msgNum = 0;
            notifyDataSetChanged();
        }
    }

    /** Sum of the unread counts of all rows. */
    public final int getUnreadCount() {
        int count = 0;
        for (ImChatUser user : items) {
            count += user.msgNum;
        }
        return count;
    }

    public final ImChatUser getItemAt(int position) {
        return items.get(position);
    }

    public final ImChatUser itemAt(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after merges and removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_recent_contact_layout, parent, false);
        }
        ImChatUser user = items.get(position);
        ImageView head = (ImageView) ViewFinder.findCachedView(convertView, R.id.head_icon);
        // The default head is set first, so a recycled row never shows the previous user's avatar
        // while Picasso loads or when the URL is empty.
        head.setImageResource(R.drawable.head_default_big);
        if (!TextUtils.isEmpty(user.avatarUrl)) {
            // Offline users (status 0) get a grey avatar.
            Picasso.with(context).load(user.avatarUrl).placeholder(R.drawable.head_default_big)
                    .error(R.drawable.head_default_big)
                    .transform(ImageUtils.getCircleTransformation(context, user.status == 0)).into(head);
        }
        ((TextView) ViewFinder.findCachedView(convertView, R.id.username)).setText(user.nickname);
        ((TextView) ViewFinder.findCachedView(convertView, R.id.msg)).setText(user.getMessageInfo().message);
        // Values under 100000000000 are taken as seconds and multiplied by 1000. For example,
        // 1500000000 becomes 1500000000000 ms, while a 13-digit value is used as is. A zero or
        // negative time shows an empty label.
        long time = user.getMessageInfo().timestamp;
        ((TextView) ViewFinder.findCachedView(convertView, R.id.datatime)).setText(
                time > 0 ? FormatUtils.formatTime(time < 100000000000L ? time * 1000 : time) : "");
        TextView unread = (TextView) ViewFinder.findCachedView(convertView, R.id.tip_num);
        if (user.msgNum > 0) {
            // Counts above 99 are capped in the badge: 150 shows "99+" and 7 shows "7". A zero
            // count hides the badge, so a recycled row loses a stale one.
            unread.setText(user.msgNum > 99 ? "99+" : String.valueOf(user.msgNum));
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
        return convertView;
    }
}

/*
 * Backs a list of chat accounts. It keeps ImListItem rows in a list that is re-sorted every time
 * the adapter announces a change, and binds each row to a recycled account_item view. removeItem,
 * addItems and clear all go through the overridden notifyDataSetChanged, so the list is in
 * ImListItem's own order before the view refreshes. getView reuses views through a holder stored
 * in the view tag, loads avatars with Picasso through a rounded transformation, and hides the
 * divider on the last row.
 */
package com.valnorix.merchantclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.model.ImListResponse.ImListData.ImListItem;
import com.valnorix.merchantclient.util.ImageUtils;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.widget.TextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccountAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, convert dp to pixels and start Picasso loads.
     */
    public Context context;

    /**
     * Public and mutable; callers that edit it directly leave it unsorted and unrefreshed until
     * notifyDataSetChanged runs.
     */
    public List<ImListItem> items = new ArrayList<ImListItem>();

    public AccountAdapter(Context context) {
        this.context = context;
    }

    /**
     * Removes only the first row whose userId equals the argument. The break is required, since
     * removing inside the for-each and then continuing would throw
     * ConcurrentModificationException. A null or empty userId matches nothing, but the list is
     * still re-sorted and refreshed.
     */
    public final void removeItem(String userId) {
        for (ImListItem item : items) {
            if (!TextUtils.isEmpty(userId) && userId.equals(item.userId)) {
                items.remove(item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates; a null list is ignored and triggers no refresh.
     */
    public final void addItems(List<ImListItem> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Sorting here means every refresh, whether it starts in this class or outside it, shows items
     * in ImListItem's natural order; the sort runs before the base class tells observers.
     */
    @Override
    public final void notifyDataSetChanged() {
        Collections.sort(items);
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    public final ImListItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * The id is the position, so it does not follow an item when sorting moves it.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
     */
    final class AccountViewHolder {
        TextView groupNameView;
        ImageView headIconView;
        TextView usernameView;
        View lineView;
        TextView desView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImListItem item = getItemAt(position);
        AccountViewHolder holder;
        if (convertView == null) {
            holder = new AccountViewHolder();
            convertView = View.inflate(context, R.layout.account_item, null);
            holder.groupNameView = (TextView) convertView.findViewById(R.id.groupname);
            holder.headIconView = (ImageView) convertView.findViewById(R.id.head_icon);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.desView = (TextView) convertView.findViewById(R.id.des);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        // Clears any avatar left from the row's previous use; when the avatar URL is empty the
        // icon stays blank, since no placeholder is set for that case.
        holder.headIconView.setImageBitmap(null);
        // Reset here because the divider rule below only ever hides it.
        holder.lineView.setVisibility(View.VISIBLE);
        Transformation transformation;
        // Corner radius: 2 dp converted to pixels for this screen.
        int round = KeyboardUtil.dipToPx(context, 2);
        // Only status 0 (offline) passes true to getRoundTransformation. Every other status, including unknown
        // ones, passes false.
        switch (item.status) {
            case 0:
                if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                    transformation = ImageUtils.getRoundTransformation(context, round, true);
                    Picasso.with(context).load(item.getAvatarUrl()).placeholder(R.drawable.head_default_big).error(R.drawable.head_default_big)
                            .transform(transformation)
                            .into(holder.headIconView);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                    transformation = ImageUtils.getRoundTransformation(context, round, false);
                    Picasso.with(context).load(item.getAvatarUrl()).placeholder(R.drawable.head_default_big).error(R.drawable.head_default_big)
                            .transform(transformation)
                            .into(holder.headIconView);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                    transformation = ImageUtils.getRoundTransformation(context, round, false);
                    Picasso.with(context).load(item.getAvatarUrl()).placeholder(R.drawable.head_default_big).error(R.drawable.head_default_big)
                            .transform(transformation)
                            .into(holder.headIconView);
                }
                break;
            default:
                if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                    transformation = ImageUtils.getRoundTransformation(context, round, false);
                    Picasso.with(context).load(item.getAvatarUrl()).placeholder(R.drawable.head_default_big).error(R.drawable.head_default_big)
                            .transform(transformation)
                            .into(holder.headIconView);
                }
                break;
        }
        // GONE rather than INVISIBLE, so a row without a group name takes no space for it.
        if (!TextUtils.isEmpty(item.groupName)) {
            holder.groupNameView.setText(item.groupName);
            holder.groupNameView.setVisibility(View.VISIBLE);
        } else {
            holder.groupNameView.setText("");
            holder.groupNameView.setVisibility(View.GONE);
        }
        // An empty nickname or des clears the TextView, so a recycled row keeps no stale text.
        if (!TextUtils.isEmpty(item.nickname)) {
            holder.usernameView.setText(item.nickname);
        } else {
            holder.usernameView.setText("");
        }
        if (!TextUtils.isEmpty(item.lastMessage)) {
            holder.desView.setText(item.lastMessage);
        } else {
            holder.desView.setText("");
        }
        // The divider is hidden on the last row. A single row is both first and last, so position
        // 0 needs its own check that the else-if would never reach. With 3 rows, rows 0 and 1 show
        // the line and row 2 hides it.
        if (position == 0) {
            if (getCount() == 1) {
                holder.lineView.setVisibility(View.INVISIBLE);
            }
        } else if (position == getCount() - 1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}

/*
 * Holds the user list of the latest search and binds each user to a search_item_layout row.
 * setItems replaces the whole list, unlike the merge used for recent chats, and clear empties it;
 * both redraw. getView reuses recycled rows and finds their children through ViewFinder's cached
 * lookups.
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
import com.valnorix.merchantclient.im.ImListModel;
import com.valnorix.merchantclient.util.ImageUtils;
import com.valnorix.merchantclient.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search results: avatar and nickname of each user found.
 */
public class ImListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImListModel.ImModelItem> items = new ArrayList<ImListModel.ImModelItem>();

    public ImListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows with the results of a new search. */
    public final void setItems(List<ImListModel.ImModelItem> list) {
        // The caller's elements are added to the adapter's own list, so later changes to the
        // caller's list are not seen until the next setItems. A null list leaves the results
        // empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public final ImListModel.ImModelItem getItemAt(int position) {
        return items.get(position);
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
        // Row ids are positions within the current results.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_item_layout, parent, false);
        }
        ImListModel.ImModelItem item = items.get(position);
        ImageView head = (ImageView) ViewFinder.findCachedView(convertView, R.id.head_icon);
        // Resetting to the default head before loading keeps a recycled row from showing another
        // user's avatar. Rows without an avatar URL keep the default.
        head.setImageResource(R.drawable.head_default_big);
        if (!TextUtils.isEmpty(item.getAvatarUrl())) {
            // The circle transformation is asked with false, so search results never get the grey
            // look that the recent list gives to users with status 0.
            Picasso.with(context).load(item.getAvatarUrl()).placeholder(R.drawable.head_default_big)
                    .error(R.drawable.head_default_big)
                    .transform(ImageUtils.getCircleTransformation(context, false)).into(head);
        }
        ((TextView) ViewFinder.findCachedView(convertView, R.id.username)).setText(item.nickname);
        return convertView;
    }
}

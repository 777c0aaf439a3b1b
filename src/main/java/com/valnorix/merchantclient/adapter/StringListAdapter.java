/*
 * Shows a list of strings, one per row, in simple_list_item with the text in text1. A null list
 * becomes an empty one, so getCount returns 0 instead of failing.
 */
package com.valnorix.merchantclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnorix.merchantclient.R;

import java.util.ArrayList;

/**
 * Plain text rows (layout simple_list_item, text in text1), e.g. the photo chooser dialog's
 * "take photo" / "from album" choices.
 */
public class StringListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> strings;

    public StringListAdapter(Context context, ArrayList<String> strings) {
        this.context = context;
        // The caller's list is kept rather than copied, so changes to it appear after the next
        // notifyDataSetChanged.
        this.strings = strings == null ? new ArrayList<String>() : strings;
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public String getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Rows are inflated once and then reused; only the text of text1 is rebound.
            row = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
        }
        ((TextView) row.findViewById(R.id.text1)).setText(strings.get(position));
        return row;
    }
}

/*
 * Backs a list of five fixed report reasons with ids 1 to 5, which the constructor fills.
 * Selection state lives in each ReportType's checked flag rather than in the ListView. select sets
 * the flag of one position, clears the rest and redraws, and each row's click listener calls
 * select with its own position.
 */
package com.valnorix.merchantclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.valnorix.merchantclient.model.ReportType;

import java.util.ArrayList;

/**
 * Single-choice list of report reasons. Tapping a row checks it and unchecks the others;
 * getSelectedType returns the checked one, or an unchecked placeholder when none is chosen.
 */
public class ReportTypeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ReportType> types = new ArrayList<ReportType>();

    public ReportTypeAdapter(Context context) {
        this.context = context;
        types.add(new ReportType(1, "垃圾广告"));
        types.add(new ReportType(2, "色情低俗"));
        types.add(new ReportType(3, "欺诈骗钱"));
        types.add(new ReportType(4, "骚扰谩骂"));
        types.add(new ReportType(5, "其他"));
    }

    public ReportType getSelectedType() {
        for (ReportType type : types) {
            if (type.checked) {
                return type;
            }
        }
        // With nothing checked, a new ReportType with id 0 and an empty name is returned, so the
        // result is never null and id 0 marks that no reason was chosen.
        return new ReportType(0, "");
    }

    /**
     * A position outside 0..4 clears every flag, leaving no reason selected.
     */
    final void select(int position) {
        for (int i = 0; i < types.size(); i++) {
            types.get(i).checked = i == position;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public ReportType getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the reason ids 1 to 5, not positions.
        return types.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            // The platform's single-choice row layout is a CheckedTextView, which this cast relies
            // on.
            row = (CheckedTextView) LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ReportType type = types.get(position);
        row.setText(type.name);
        row.setChecked(type.checked);
        // The listener is replaced on every bind, so a recycled row selects the position it now
        // shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        return row;
    }
}

/*
 * Keeps allLabelsView in step with label changes in another AutoWrapView of LabelTipActivty: each
 * change reveals title_save, an added label copies its selected flag onto the matching view in
 * allLabelsView, and a removed one clears that view's selection.
 */
package com.valnorix.merchantclient.activity;

import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.im.ImListModel;
import com.valnorix.merchantclient.widget.AutoWrapView;

final class LabelTipSelectListener implements AutoWrapView.OnLabelChangeListener {
   final  LabelTipActivty labelTipActivity;

    LabelTipSelectListener(LabelTipActivty activty) {
        this.labelTipActivity = activty;
    }

    @Override
    public void onLabelAdded(ImListModel.ImModelItem.Label label) {
        labelTipActivity.findViewById(R.id.title_save)
                .setVisibility(View.VISIBLE);

        // A label with no view in allLabelsView gives null here and is skipped; the lookup runs a
        // second time for the actual update.
        if (labelTipActivity.allLabelsView.findLabelView(label) != null) {
            labelTipActivity.allLabelsView.findLabelView(label).setSelected(
                    label.selected);
        }
    }

    @Override
    public void onLabelRemoved(ImListModel.ImModelItem.Label label) {
        labelTipActivity.findViewById(R.id.title_save)
                .setVisibility(View.VISIBLE);
        if (labelTipActivity.allLabelsView.findLabelView(label) != null) {
            labelTipActivity.allLabelsView.findLabelView(label).setSelected(false);
        }
    }
};

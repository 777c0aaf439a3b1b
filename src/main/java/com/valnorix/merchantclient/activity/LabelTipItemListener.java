/*
 * Reacts to label changes reported by an AutoWrapView of LabelTipActivty: any change reveals the
 * title_save button, and an added label is mirrored into editLabelsView, as a new view when it is
 * selected and as a removal when it is not.
 */
package com.valnorix.merchantclient.activity;

import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.im.ImListModel;
import com.valnorix.merchantclient.widget.AutoWrapView;

final class LabelTipItemListener implements AutoWrapView.OnLabelChangeListener {
   final  LabelTipActivty labelTipActivity;

    LabelTipItemListener(LabelTipActivty activty) {
        this.labelTipActivity = activty;
    }

    @Override
    public void onLabelAdded(ImListModel.ImModelItem.Label label) {
        labelTipActivity.findViewById(R.id.title_save).setVisibility(View.VISIBLE);
        // label.selected, not the callback name, decides whether editLabelsView gains or loses
        // this label.
        if (label.selected) {
            labelTipActivity.editLabelsView.addLabelView(label);
        }
        else {
            labelTipActivity.editLabelsView.removeLabel(label);
        }
    }

    @Override
    public void onLabelRemoved(ImListModel.ImModelItem.Label label) {
        labelTipActivity.findViewById(R.id.title_save).setVisibility(View.VISIBLE);
    }
};

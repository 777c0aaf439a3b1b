/*
 * Retry handler for LabelTipActivty: each onRetry calls its loadLabels again.
 */
package com.valnorix.merchantclient.activity;

import com.valnorix.merchantclient.views.LoadingController;

final class LabelTipDialogListener implements LoadingController.RetryListener {
   final  LabelTipActivty labelTipActivity;

    LabelTipDialogListener(LabelTipActivty activty) {
        this.labelTipActivity = activty;
    }

    @Override
    public void onRetry() {
        labelTipActivity.loadLabels();
    }
}

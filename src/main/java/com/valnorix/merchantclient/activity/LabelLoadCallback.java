/*
 * Handles the reply to the label request of LabelTipActivty. On errorCode 0 it stores data as
 * allLabels, marks every label found in both allLabels and selectedLabels, then builds the label
 * views; a failed request, a parse failure or a nonzero errorCode shows retry.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;

import com.valnorix.merchantclient.model.ImLabelsResponse;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;

final class LabelLoadCallback extends ResultListener {
   final  LabelTipActivty labelTipActivity;

    final LoadingController loadingDialog;

    LabelLoadCallback(LabelTipActivty activty,
            LoadingController dialog) {
        this.labelTipActivity = activty;
        this.loadingDialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        loadingDialog.hideLoading();

        // An empty body hides the loading view and shows neither labels nor retry.
        if (!TextUtils.isEmpty(result)) {
            ImLabelsResponse labelsRes = labelTipActivity.gson.fromJsonWithNoException(
                    result, ImLabelsResponse.class);
            if (labelsRes != null && labelsRes.errorCode == 0) {
                labelTipActivity.allLabels = labelsRes.data;
                // Labels match by equal labelText and both sides of a match are flagged: with
                // allLabels A, B, C and selectedLabels B, only the two B objects become selected.
                // Every pair is compared, so the work grows with the product of both sizes.
                if (labelTipActivity.allLabels != null && labelTipActivity.selectedLabels != null) {
                    for (int i = 0; i < labelTipActivity.allLabels.size(); i++) {
                        for (int j = 0; j < labelTipActivity.selectedLabels.size(); j++) {
                            if (labelTipActivity.selectedLabels.get(j).labelText.equals(labelTipActivity.allLabels.get(i).labelText)) {
                                labelTipActivity.allLabels.get(i).selected = true;
                                labelTipActivity.selectedLabels.get(j).selected = true;
                            }
                        }
                    }
                }
                // Runs even when data or selectedLabels is null, in which case no label is marked.
                labelTipActivity.initLabelViews();
            }
            else {
                loadingDialog.showRetry();
            }

        }
    }

    @Override
    public void onFailure(HttpException e) {
        loadingDialog.showRetry();
    }
}

/*
 * Closes the GoodsImageActivity it was built with when the view it is attached to is clicked,
 * without setting any result.
 */
package com.valnorix.merchantclient.activity;

import android.view.View;

final class GoodsImageCloseListener implements View.OnClickListener {
   final  GoodsImageActivity goodsImageActivity;

    GoodsImageCloseListener(GoodsImageActivity activity) {
        this.goodsImageActivity = activity;
    }

    @Override
    public void onClick(View v) {
        goodsImageActivity.finish();
    }
};

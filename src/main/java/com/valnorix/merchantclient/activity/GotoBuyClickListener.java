/*
 * Works like AddToCartClickListener but broadcasts the go-to-buy action: the item position goes in
 * the "pos" extra, then GoodsImageActivity closes and the receiver of the broadcast acts on it.
 */
package com.valnorix.merchantclient.activity;

import android.content.Intent;
import android.view.View;

final class GotoBuyClickListener implements View.OnClickListener {
    final GoodsImageActivity goodsImageActivity;

    /**
     * Set once at construction; it is the only data the broadcast carries.
     */
    final int position;

    GotoBuyClickListener(GoodsImageActivity activity, int position) {
        this.goodsImageActivity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.meilshuo.merchant.action.gotobuy");
        intent.putExtra("pos", position);
        goodsImageActivity.sendBroadcast(intent);
        goodsImageActivity.finish();
    }
};

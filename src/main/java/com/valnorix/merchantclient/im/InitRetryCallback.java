/*
 * Holds the im/init arguments so that a retry tap on the loading view calls ImActivity.requestInit
 * again with the same type, shop id, tid and order id.
 */
package com.valnorix.merchantclient.im;

import com.valnorix.merchantclient.views.LoadingController;

final class InitRetryCallback implements LoadingController.RetryListener {
	final ImActivity activity;
	final String type;
	final String shopId;
	final String tid;
	final String orderId;

	InitRetryCallback(ImActivity activity, String type, String shopId, String tid,
			String orderId) {
		this.activity = activity;
		this.type = type;
		this.shopId = shopId;
		this.tid = tid;
		this.orderId = orderId;
	}

	@Override
	public final void onRetry() {
		activity.requestInit(type, shopId, tid, orderId);
	}
}

package com.valnorix.merchantclient.im;

import android.text.TextUtils;
import android.view.View;

import com.valnorix.merchantclient.util.ProtocolRouter;

/**
 * 点击链接时按链接跳转的逻辑
 */
final class GoodsLinkClickListener implements View.OnClickListener {
    final ChatViewHolder holder;
    final ImMessage message;

    GoodsLinkClickListener(ChatViewHolder chatViewHolder, ImMessage imMessage) {
        holder = chatViewHolder;
        message = imMessage;
    }

    @Override
    public final void onClick(View v) {
        // message.goods must not be null; a null or empty url makes the click do nothing.
        String url = message.goods.url;
        if (!TextUtils.isEmpty(url)) {
            ProtocolRouter.route(url, holder.context);
        }
    }
}

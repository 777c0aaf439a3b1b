/*
 * Opens the full-size image screen when a chat picture is tapped, passing the picture's original
 * URL as the image_url extra. Messages without a picture ignore the tap.
 */
package com.valnorix.merchantclient.im;

import android.content.Intent;
import android.view.View;

import com.valnorix.merchantclient.activity.GoodsImageActivity;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.ChatMessage.PicInfo;

/**
 * 点击图片时跳转到图片查看页面的逻辑
 */
final class GoodsImageClickListener implements View.OnClickListener {
    final ChatViewHolder holder;
    final ImMessage message;

    GoodsImageClickListener(ChatViewHolder chatViewHolder, ImMessage imMessage) {
        holder = chatViewHolder;
        message = imMessage;
    }

    @Override
    public final void onClick(View v) {
        if (message.picture != null) {
            PicInfo pic = message.picture;
            Intent intent = new Intent(holder.context, GoodsImageActivity.class);
            // The original URL is passed as is, even when it is null.
            intent.putExtra("image_url", pic.originalUrl);
            holder.context.startActivity(intent);
        }
    }
}

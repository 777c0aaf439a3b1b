/*
 * Opens the full-size image screen for a tapped chat picture, passing its original URL as the
 * image_url extra. A message without a picture makes the tap do nothing.
 */
package com.valnorix.merchantclient.im;

import android.content.Intent;
import android.view.View;

import com.valnorix.merchantclient.activity.GoodsImageActivity;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.ChatMessage.PicInfo;

/**
 * 聊天界面图片点击时的处理逻辑，跳转到相应的图片查看界面
 */
final class GoodsImageGuardClickListener implements View.OnClickListener {
    final ChatViewHolder holder;
    final ImMessage message;

    GoodsImageGuardClickListener(ChatViewHolder chatViewHolder, ImMessage imMessage) {
        holder = chatViewHolder;
        message = imMessage;
    }

    @Override
    public final void onClick(View v) {
        if (message.picture != null && message.picture != null) {
            // Only originalUrl is sent to the viewer; picUrl is not used here.
            PicInfo pic = message.picture;
            Intent intent = new Intent(holder.context, GoodsImageActivity.class);
            intent.putExtra("image_url", pic.originalUrl);
            holder.context.startActivity(intent);
        }
    }
}

package com.valnorix.merchantclient.im;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.valnorix.merchantclient.R;

/**
 * Views of one chat row, looked up once per row view. The ids a row layout lacks stay null.
 */
final class ChatViewHolder {
    final Context context;
    PopupWindow popupWindow;

    final android.widget.TextView timeView;
    final ImageView iconView;
    final android.widget.TextView nameView;
    final IMTextView textView;
    final ImageView picView;
    final View sendStatus;
    final View sendFailed;
    final View sending;
    final ImageView goodsPic;
    final android.widget.TextView goodsTitle;
    final android.widget.TextView goodsPrice;
    final View goodsBuy;
    final android.widget.TextView systemMsg;

    ChatViewHolder(Context context, View row) {
        this.context = context;
        timeView = (android.widget.TextView) row.findViewById(R.id.imchat_time);
        iconView = (ImageView) row.findViewById(R.id.imchat_icon);
        nameView = (android.widget.TextView) row.findViewById(R.id.imchat_name);
        textView = (IMTextView) row.findViewById(R.id.imchat_text);
        picView = (ImageView) row.findViewById(R.id.imchat_pic);
        sendStatus = row.findViewById(R.id.imchat_sendstatus);
        sendFailed = row.findViewById(R.id.imchat_sendstatus_failed);
        sending = row.findViewById(R.id.imchat_sendstatusing);
        goodsPic = (ImageView) row.findViewById(R.id.goods_pic);
        goodsTitle = (android.widget.TextView) row.findViewById(R.id.goods_title);
        goodsPrice = (android.widget.TextView) row.findViewById(R.id.goods_price);
        goodsBuy = row.findViewById(R.id.goods_buy);
        systemMsg = (android.widget.TextView) row.findViewById(R.id.system_msg);
    }

    /**
     * State of the long-press popup of a row: the row's holder, and the gallery title a saved
     * picture gets. The save target is kept here because Picasso holds targets weakly.
     */
    static final class PopupHolder {
        final ChatViewHolder rowHolder;
        final String title;
        SaveImageTarget saveTarget;

        PopupHolder(ChatViewHolder rowHolder, String title) {
            this.rowHolder = rowHolder;
            this.title = title;
        }
    }
}

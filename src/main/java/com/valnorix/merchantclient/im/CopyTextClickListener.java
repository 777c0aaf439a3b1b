/*
 * Handles the copy action of a chat row's popup. It closes the popup, reads the text of the row's
 * imchat_text view and puts that text on the system clipboard.
 */
package com.valnorix.merchantclient.im;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;

import com.valnorix.merchantclient.R;

/**
 * 关闭Popup window并把聊天文字复制到剪贴板
 */
final class CopyTextClickListener implements View.OnClickListener {
    final ChatViewHolder.PopupHolder holder;
    final View itemView;

    CopyTextClickListener(ChatViewHolder.PopupHolder popupHolder, View view) {
        holder = popupHolder;
        itemView = view;
    }

    @Override
    public final void onClick(View v) {
        // The popup is dismissed first, so it closes even if the view lookup or the clipboard call
        // below fails.
        holder.rowHolder.popupWindow.dismiss();
        com.valnorix.merchantclient.widget.TextView link = (com.valnorix.merchantclient.widget.TextView) itemView
                .findViewById(R.id.imchat_text);
        Context context = holder.rowHolder.context;
        CharSequence text = link.getText();
        // Before Honeycomb only the older text ClipboardManager exists, so setText is used. From
        // Honeycomb on, the content clipboard takes a plain-text ClipData labelled chatmsg.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("chatmsg", text);
            clipboardManager.setPrimaryClip(clip);
        }
    }
}

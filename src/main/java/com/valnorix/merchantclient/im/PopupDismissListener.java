/*
 * One instance belongs to one popup and one text view. Closing the popup by any route, including
 * the copy action, turns the links back on.
 */
package com.valnorix.merchantclient.im;

import android.widget.PopupWindow;

/**
 * Popup window关闭时的逻辑，恢复文本链接可以点击的状态
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final ChatViewHolder.PopupHolder holder;
    final IMTextView textView;

    PopupDismissListener(ChatViewHolder.PopupHolder popupHolder, IMTextView imTextView) {
        this.holder = popupHolder;
        this.textView = imTextView;
    }

    @Override
    public final void onDismiss() {
        textView.setLinkClickable(true);
    }
}

/*
 * Keeps the messages of one chat in a list and binds each message to one of five row layouts
 * chosen by getItemViewType. The checks run in order: the private marker object for the history
 * line, then userType "system", then goods, then own versus peer by comparing senderId with the
 * stored user id. getView inflates the layout for a type once and caches a ChatViewHolder in the
 * row's tag. Binding sets the time, sender, content and, for own rows, the send status.
 * Long-pressing text or a picture opens a popup above it to copy the text or save the picture
 * through Picasso into a SaveImageTarget.
 */
package com.valnorix.merchantclient.im;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData.UserInfoData.UserInfo;
import com.valnorix.merchantclient.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the chat screen: own and peer messages (text or picture), goods cards, system notes and
 * the line that ends the history loaded on opening. A time is shown over a message that comes more
 * than five minutes after the one before it.
 */
final class ChatAdapter extends BaseAdapter {

    static final int TYPE_RIGHT = 0;
    static final int TYPE_LEFT = 1;
    static final int TYPE_SYSTEM = 2;
    static final int TYPE_GOODS = 3;
    /**
     * getViewTypeCount returns 5, so type values must stay within 0..4 for the ListView's
     * recycler.
     */
    static final int TYPE_HISTORY_LINE = 4;

    /**
     * Five minutes in milliseconds, 300000.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    final ImActivity activity;
    private final List<ImMessage> messages = new ArrayList<ImMessage>();
    /** Marks where the opening history ends; only its identity matters. */
    private final ImMessage historyLine = new ImMessage();

    ChatAdapter(ImActivity activity) {
        this.activity = activity;
    }

    final void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /** Rows need no peer id: own messages are told apart by the user's id. */
    final void setPeerId(String peerId) {
    }

    /**
     * Appends without checking, so the same message added twice shows twice; add is the variant
     * that checks.
     */
    final void addMessage(ImMessage message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    /** Adds a message unless the same message is already listed (a pending one being confirmed). */
    final void add(ImMessage message) {
        // contains uses ImMessage.equals, so what counts as the same message depends on that
        // class.
        if (!messages.contains(message)) {
            messages.add(message);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the batch at the bottom in the given order.
     */
    final void appendMessages(List<ImMessage> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /** Older messages go on top; the first history of an empty chat is closed by the history line. */
    final void prependMessages(List<ImMessage> list) {
        // The marker goes in only while the list is empty, so it ends up below the first prepended
        // batch, and later batches land above it. For example, prepending [a,b] to an empty list
        // gives [a,b,line], and prepending [x] then gives [x,a,b,line].
        if (messages.isEmpty()) {
            messages.add(historyLine);
        }
        messages.addAll(0, list);
    }

    /** The message object is already listed; its new state only needs redrawing. */
    final void updateMessage(ImMessage message) {
        notifyDataSetChanged();
    }

    /** msg_id of the oldest message with one, the anchor for loading older history. */
    final String getFirstMessageId() {
        for (ImMessage message : messages) {
            if (message != historyLine && message.msgType > 0) {
                return String.valueOf(message.msgType);
            }
        }
        return "0";
    }

    @Override
    public final int getCount() {
        return messages.size();
    }

    @Override
    public final ImMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 5;
    }

    @Override
    public final int getItemViewType(int position) {
        ImMessage message = messages.get(position);
        // The marker is recognised by identity before any of its fields are read.
        if (message == historyLine) {
            return TYPE_HISTORY_LINE;
        }
        if ("system".equals(message.userType)) {
            return TYPE_SYSTEM;
        }
        // A message counts as goods either by its userType or by carrying goods info. A system
        // message that has goods still shows as system, because that check comes first.
        if ("goods".equals(message.userType) || message.goods != null) {
            return TYPE_GOODS;
        }
        if (isOwn(message)) {
            return TYPE_RIGHT;
        }
        return TYPE_LEFT;
    }

    private boolean isOwn(ImMessage message) {
        // An empty stored user id makes every message a peer message, so nothing is drawn on the
        // right.
        String myId = UserPrefs.getUserId(activity);
        return !TextUtils.isEmpty(myId) && myId.equals(message.senderId);
    }

    private static int layoutOf(int type) {
        switch (type) {
        case TYPE_RIGHT:
            return R.layout.im_chatitem_right_layout;
        case TYPE_SYSTEM:
            return R.layout.im_chatitem_systemmsg_layout;
        case TYPE_GOODS:
            return R.layout.im_chatitem_goods;
        case TYPE_HISTORY_LINE:
            return R.layout.im_chatitem_history_line;
        default:
            return R.layout.im_chatitem_left_layout;
        }
    }

    /** Server times are in seconds, local ones in milliseconds. */
    private static long millis(long timestamp) {
        // 100000000000 separates the two units. For example, 1500000000 s becomes 1500000000000
        // ms, while 1500000000000 ms is kept as is.
        return timestamp < 100000000000L ? timestamp * 1000 : timestamp;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ChatViewHolder holder;
        // Each row is inflated with its type's layout. The ListView hands back only a row of the
        // same type, so the cached holder matches the layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutOf(type), parent, false);
            holder = new ChatViewHolder(activity, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        ImMessage message = messages.get(position);
        // The history line has nothing to bind.
        if (type == TYPE_HISTORY_LINE) {
            return convertView;
        }
        bindTime(holder, message, position);
        if (type == TYPE_SYSTEM) {
            if (holder.systemMsg != null) {
                holder.systemMsg.setText(message.content);
            }
        } else if (type == TYPE_GOODS) {
            bindGoods(holder, message);
        } else {
            bindSender(holder, message);
            bindContent(holder, message, convertView);
            if (type == TYPE_RIGHT) {
                bindStatus(holder, message);
            }
        }
        return convertView;
    }

    private void bindTime(ChatViewHolder holder, ImMessage message, int position) {
        if (holder.timeView == null) {
            return;
        }
        ImMessage previous = null;
        // Walks back past the history marker to the nearest real message. For example, in
        // [a,b,line,c] the message c is compared with b.
        for (int i = position - 1; i >= 0 && previous == null; i--) {
            if (messages.get(i) != historyLine) {
                previous = messages.get(i);
            }
        }
        // A message without a timestamp is treated as sent now.
        long time = message.timestamp > 0 ? millis(message.timestamp) : System.currentTimeMillis();
        // The time shows on the first message, after a previous message without a time, or when
        // the gap exceeds five minutes. For example, a message at 10:06 after one at 10:00 shows
        // its time, but one at 10:04 does not.
        if (previous == null || previous.timestamp <= 0 || time - millis(previous.timestamp) > TIME_GAP) {
            holder.timeView.setText(FormatUtils.formatTime(time));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
    }

    private void bindSender(ChatViewHolder holder, ImMessage message) {
        // When UserCache has no entry for the sender, the row shows an empty name and the default
        // head.
        UserInfo user = UserCache.get(message.senderId);
        if (holder.nameView != null) {
            holder.nameView.setText(user != null ? user.nickname : "");
        }
        if (holder.iconView != null) {
            if (user != null && !TextUtils.isEmpty(user.avatar)) {
                Picasso.with(activity).load(user.avatar).placeholder(R.drawable.head_default_big)
                        .error(R.drawable.head_default_big).into(holder.iconView);
            } else {
                holder.iconView.setImageResource(R.drawable.head_default_big);
            }
        }
    }

    private void bindContent(final ChatViewHolder holder, final ImMessage message, final View row) {
        if (message.picture != null) {
            // textView and picView are shared by picture and text rows, so each branch sets both
            // visibilities and its own listeners again.
            holder.textView.setVisibility(View.GONE);
            holder.picView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(message.picture.picUrl)) {
                Picasso.with(activity).load(message.picture.picUrl).placeholder(R.drawable.default_pic_bg)
                        .error(R.drawable.default_pic_bg).into(holder.picView);
            }
            holder.picView.setOnClickListener(new GoodsImageClickListener(holder, message));
            holder.picView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopup(holder, message, row, v);
                    return true;
                }
            });
        } else {
            holder.picView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(message.content);
            holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopup(holder, message, row, v);
                    return true;
                }
            });
        }
    }

    /** Own rows: a spinner while sending, a tap-to-resend mark when sending failed. */
    private void bindStatus(ChatViewHolder holder, ImMessage message) {
        if (holder.sendStatus == null) {
            return;
        }
        // Status 1 shows the spinner and status 3 the failure mark; any other value hides the
        // whole status area.
        if (message.status == 1 || message.status == 3) {
            holder.sendStatus.setVisibility(View.VISIBLE);
            holder.sending.setVisibility(message.status == 1 ? View.VISIBLE : View.GONE);
            holder.sendFailed.setVisibility(message.status == 3 ? View.VISIBLE : View.GONE);
            holder.sendFailed.setOnClickListener(new ResendClickListener(holder, message));
        } else {
            holder.sendStatus.setVisibility(View.GONE);
        }
    }

    private void bindGoods(ChatViewHolder holder, ImMessage message) {
        ImMessageResponse.ImMessageData.GoodsInfo goods = message.goods;
        // A row typed as goods by userType alone has no goods object and is left unbound.
        if (goods == null) {
            return;
        }
        holder.goodsTitle.setText(goods.goodsTitle);
        holder.goodsPrice.setText(FormatUtils.formatPrice(goods.goodsPrice));
        if (!TextUtils.isEmpty(goods.goodsImg)) {
            Picasso.with(activity).load(goods.goodsImg).placeholder(R.drawable.default_pic_bg)
                    .error(R.drawable.default_pic_bg).into(holder.goodsPic);
        }
        holder.goodsBuy.setOnClickListener(new GoodsLinkClickListener(holder, message));
    }

    /**
     * The long-press popup over a message: copy for text, save to the gallery for a picture.
     * Links in the text stay unclickable while it is shown.
     */
    private void showPopup(ChatViewHolder holder, ImMessage message, View row, View anchor) {
        View content = LayoutInflater.from(activity).inflate(R.layout.im_clip_layout, null);
        ChatViewHolder.PopupHolder popupHolder =
                new ChatViewHolder.PopupHolder(holder, String.valueOf(System.currentTimeMillis()));
        View copy = content.findViewById(R.id.im_copy);
        View save = content.findViewById(R.id.im_save_pic);
        // The popup is focusable (last argument true) and is stored on the row holder, so the save
        // action reaches it through popupHolder.rowHolder.
        holder.popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        holder.popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches dismiss the popup; the transparent
        // ColorDrawable keeps that background invisible.
        holder.popupWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
        if (message.picture != null) {
            copy.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
            // Saving prefers the full-size original and falls back to the displayed picUrl when no
            // original is given.
            final String url = TextUtils.isEmpty(message.picture.originalUrl)
                    ? message.picture.picUrl : message.picture.originalUrl;
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupHolder.rowHolder.popupWindow.dismiss();
                    // The target is kept on popupHolder because Picasso holds targets weakly;
                    // without this reference the target could be collected before the image
                    // arrives.
                    popupHolder.saveTarget = new SaveImageTarget(popupHolder);
                    Picasso.with(activity).load(url).into(popupHolder.saveTarget);
                }
            });
        } else {
            save.setVisibility(View.GONE);
            copy.setVisibility(View.VISIBLE);
            copy.setOnClickListener(new CopyTextClickListener(popupHolder, row));
            // The dismiss listener set next is handed this same text view.
            holder.textView.setLinkClickable(false);
            holder.popupWindow.setOnDismissListener(new PopupDismissListener(popupHolder, holder.textView));
        }
        // Measuring the unattached content with UNSPECIFIED gives its natural size, which the
        // offsets below need.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset centres the popup over the anchor and the y offset lifts it above the
        // anchor. For an anchor 200 wide and 80 high with content 120 by 50, x is 40 and y is
        // -130.
        holder.popupWindow.showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2,
                -anchor.getHeight() - content.getMeasuredHeight());
    }
}

/*
 * Keeps the quick-reply list in static state shared by every instance and by the click listeners,
 * persists it as JSON in the private app file quickreply, and shows it in rows with edit and
 * delete buttons. Constructing an adapter swaps in its context and reloads the list from disk.
 * saveReply and removeReply change the list and rewrite the whole file but call no
 * notifyDataSetChanged, so the view changes only on a later refresh. setMode switches rows between
 * plain text and showing the buttons.
 */
package com.valnorix.merchantclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnorix.gson.Gson;
import com.valnorix.gson.stream.JsonReader;
import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.model.ReplyListResponse.Reply;
import com.valnorix.merchantclient.util.ViewFinder;
import com.valnorix.merchantclient.widget.TextView;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class QuickReplyAdapter extends BaseAdapter {

    /**
     * Static and shared: it starts as the application object, each new adapter replaces it, and
     * file access and the click listeners all read it.
     */
    static Context context = ValnorixApplication.getInstance();

    /**
     * Static, so every adapter instance shows and edits the same list.
     */
    private static List<Reply> quickReplies = new ArrayList<Reply>();

    /**
     * Plain static ints; getView compares only against MODE_NORMAL, so any other value shows the
     * buttons.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_EDIT = 1;
    private int mode = MODE_NORMAL;

    public QuickReplyAdapter(Context context) {
        QuickReplyAdapter.context = context;
        reloadReplies();
    }

    public static void saveQuickReplies() {
        try {
            // MODE_PRIVATE overwrites the file with the full list each time. An IOException is
            // only printed and swallowed, so callers cannot tell that a save failed.
            OutputStream fos = context.openFileOutput("quickreply", Context.MODE_PRIVATE);
            try {
                fos.write(QuickReplyAdapter.gson.toJson(quickReplies).getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unreadable file raises an IOException that is printed, and the empty list made
     * above is returned.
     */
    private static List<Reply> loadQuickReplies() {
        List<Reply> replies = new ArrayList<Reply>();
        try {
            File file = new File(context.getFilesDir(), "quickreply");
            FileReader fileReader = new FileReader(file);
            try {
                JsonReader jsonReader = new JsonReader(fileReader);
                Type type = new QuickReplyListType().getType();
                replies = gson.fromJsonWithNoException(jsonReader, type);
            } finally {
                fileReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return replies;
    }
    /**
     * Static fields initialise in textual order, so gson is set after the fields above but before
     * any method here can run.
     */
    private static Gson gson = new Gson();

    /**
     * Matches on replyId, so every stored reply must have a non-null replyId. A match only gets
     * its content replaced, an unknown id is appended, and the file is rewritten either way.
     */
    public static void saveReply(Reply reply) {
        boolean find = false;
        for (int i = 0; i < quickReplies.size(); i++) {
            if (quickReplies.get(i).replyId.equals(reply.replyId)) {
                quickReplies.get(i).content = reply.content;
                find = true;
                break;
            }
        }
        if (!find) {
            quickReplies.add(reply);
        }
        saveQuickReplies();
    }

    /**
     * Removes the first element equal to reply under Reply.equals, then rewrites the file even if
     * nothing was removed.
     */
    public static void removeReply(Reply reply) {
        quickReplies.remove(reply);
        saveQuickReplies();
    }

    public final void reloadReplies() {
        quickReplies = loadQuickReplies();
        notifyDataSetChanged();
    }

    /**
     * A null list keeps the current one, though the view still refreshes; the new list is not
     * saved to disk.
     */
    public final void setReplies(List<Reply> replies) {
        if (replies != null) {
            quickReplies = replies;
        }
        notifyDataSetChanged();
    }

    public final void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public final int getMode() {
        return mode;
    }

    @Override
    public final int getCount() {
        return quickReplies.size();
    }

    public static Reply getReplyAt(int position) {
        return quickReplies.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return getReplyAt(position);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final Reply reply = getReplyAt(position);
        View quickreplyitem;
        if (convertView == null) {
            quickreplyitem = View.inflate(context, R.layout.im_quickreply_item, null);
        } else {
            quickreplyitem = convertView;
        }
        // New listeners are set on every bind, so a recycled row acts on the reply it now shows.
        ViewFinder.findCachedView(quickreplyitem, R.id.fastreply_edit).setOnClickListener(new EditClickListener(this, reply));
        View delBtn = ViewFinder.findCachedView(quickreplyitem, R.id.fastreply_del);
        delBtn.setOnClickListener(new DeleteClickListener(this, reply));
        if (mode == MODE_NORMAL) {
            ViewFinder.findCachedView(quickreplyitem, R.id.fastreply_del).setVisibility(View.GONE);
            ViewFinder.findCachedView(quickreplyitem, R.id.fastreply_edit).setVisibility(View.GONE);
        } else {
            ViewFinder.findCachedView(quickreplyitem, R.id.fastreply_del).setVisibility(View.VISIBLE);
            ViewFinder.findCachedView(quickreplyitem, R.id.fastreply_edit).setVisibility(View.VISIBLE);
        }
        TextView contentView = (TextView) ViewFinder.findCachedView(quickreplyitem, R.id.fastreply_content);
        contentView.setText(reply.content);
        return quickreplyitem;
    }
}

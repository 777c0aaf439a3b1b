/*
 * Lets the user view, add, edit and delete canned quick-reply messages. The list lives in a
 * QuickReplyAdapter, which updateEditState reloads on every onStart; it also hides the edit toggle
 * while the list is empty. startEditing opens the input panel and records in editingReply which
 * reply is being changed. The save click then posts either to an update or to an add endpoint,
 * depending on whether that reply has an id, and deleteReply posts a delete. Each network call
 * shows the loading overlay and passes the result to a callback that is given this activity.
 */
package com.valnorix.merchantclient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.adapter.QuickReplyAdapter;
import com.valnorix.merchantclient.model.ReplyListResponse;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.widget.Button;
import com.valnorix.merchantclient.widget.EditText;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FastReplyActivity extends BaseActivity implements View.OnClickListener {

    private ListView replyList;
    QuickReplyAdapter replyAdapter;
    /**
     * Reply currently open in the input panel; null means a new reply is being written, so saving
     * goes to the add endpoint.
     */
    ReplyListResponse.Reply editingReply;
    Gson gson=new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickreply);
        replyList = (ListView) findViewById(R.id.im_quickreply_list);
        replyAdapter = new QuickReplyAdapter(this);
        replyList.setAdapter(replyAdapter);
        TextView emptyTitle=(TextView) findViewById(R.id.im_empty_title);
        emptyTitle.setVisibility(View.VISIBLE);
        emptyTitle.setText(R.string.im_quickreply_empty);
        replyList.setEmptyView(findViewById(R.id.im_empty_layout));
        findViewById(R.id.fastreply_update).setOnTouchListener(new FastReplyTouchListener(this));

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here means the list is rebuilt each time the screen comes back to the front,
        // not only when it is created.
        updateEditState();
    }

    /**
     * Reloads the adapter first, then shows the title edit toggle only if there is at least one
     * reply, so edit mode is not offered on an empty list.
     */
    final void updateEditState() {
        replyAdapter.reloadReplies();
        if (replyAdapter.getCount()==0) {
            findViewById(R.id.title_edit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_edit).setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty list forces the adapter back to normal mode before the label is chosen. The toggle
     * then reads as the edit text in normal mode and as the cancel text in edit mode.
     */
    final void updateEditTitle() {
        if (replyAdapter.getCount()==0) {
            replyAdapter.setMode(QuickReplyAdapter.MODE_NORMAL);
        }
        TextView titleEdit = (TextView) findViewById(R.id.title_edit);
        if (replyAdapter.getMode() == QuickReplyAdapter.MODE_NORMAL) {
            titleEdit.setText(R.string.quickreply_edit);
        } else {
            titleEdit.setText(R.string.quickreply_cancel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.title_edit:
                // The title toggle flips the adapter between normal and edit mode, and
                // updateEditTitle relabels it to match.
                if (replyAdapter.getMode() == QuickReplyAdapter.MODE_NORMAL) {
                    replyAdapter.setMode(QuickReplyAdapter.MODE_EDIT);
                    updateEditTitle();
                } else {
                    replyAdapter.setMode(QuickReplyAdapter.MODE_NORMAL);
                    updateEditTitle();
                }
                break;
            case R.id.fastreply_add:
                // startEditing sets its own label on the save button, so the add case overwrites
                // that label afterwards.
                startEditing(null);
                Button btnSave = (Button) findViewById(R.id.fastreply_save);
                btnSave.setText("添加");
                break;
            case R.id.fastreply_save:
                EditText etMsg = (EditText) findViewById(R.id.fastreply_msg);
                // Blank text sends nothing. A reply that is being edited keeps its id; otherwise
                // the empty id makes saveReply choose the add endpoint.
                if (!TextUtils.isEmpty(etMsg.getText().toString())) {
                    if (editingReply != null) {
                        saveReply(editingReply.replyId, etMsg.getText().toString());
                    }
                    else{
                        saveReply("", etMsg.getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * Shows the input panel, focuses the message field and opens the keyboard. It then fills the
     * field with the reply's content and puts the cursor at the end; a null reply or empty content
     * gives a blank field. The save label is reset on every call.
     */
    public final void startEditing(ReplyListResponse.Reply reply) {
        editingReply = reply;
        findViewById(R.id.fastreply_update).setVisibility(View.VISIBLE);
        findViewById(R.id.fastreply_msg).requestFocus();
        findViewById(R.id.fastreply_msg).requestFocusFromTouch();
        // Focus is requested first so that getCurrentFocus returns the message field when the
        // keyboard is shown.
        KeyboardUtil.showKeyboard(FastReplyActivity.this, getCurrentFocus());
        Button btnSave = (Button) findViewById(R.id.fastreply_save);
        btnSave.setText("确定");
        EditText etMsg = (EditText) findViewById(R.id.fastreply_msg);
        if (reply != null && !TextUtils.isEmpty(reply.content)) {
            etMsg.setText(reply.content);
            etMsg.setSelection(reply.content.length());
        } else {
            etMsg.setText("");
        }
    }

    /**
     * Posts only the reply's id to the delete endpoint while the progress overlay is shown; the
     * callback is handed the reply object itself.
     */
    public final void deleteReply(ReplyListResponse.Reply reply) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("reply_id", reply.replyId));
        LoadingController loadingView = (LoadingController) findViewById(R.id.loadingview);
        loadingView.showProgress("快捷回复删除中...");
        HttpUtil.requestWithActivity(FastReplyActivity.this, pairs, "im/udr_delete", "POST", new FastReplyDeleteCallback(FastReplyActivity.this, loadingView, reply));
    }

    /**
     * A null or empty id selects the add endpoint and any other id selects the update endpoint.
     * reply_id is sent in both cases, as an empty string when adding, and the callback receives
     * the saved text.
     */
    private void saveReply(String id, String msg) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("reply_id", id));
        pairs.add(new BasicNameValuePair("content", msg));

        String url;
        if(!TextUtils.isEmpty(id)){
            url="im/udr_update";
        }
        else{
            url = "im/udr_add";
        }
        LoadingController loadingView = (LoadingController) findViewById(R.id.loadingview);
        loadingView.showProgress("快捷回复语保存中...");
        HttpUtil.requestWithActivity(FastReplyActivity.this, pairs, url, "POST", new FastReplySaveCallback(FastReplyActivity.this, loadingView, msg));
    }
}

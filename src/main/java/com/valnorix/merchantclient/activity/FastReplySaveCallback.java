/*
 * Handles the reply to saving a new quick reply in FastReplyActivity. The text the user sent is
 * held in content and joined with the replyId from the response into a ReplyListResponse.Reply,
 * saved through the static QuickReplyAdapter.saveReply, after which the screen leaves edit mode. A
 * rejection shows the server's message; a parse failure or a failed request shows a fixed failure
 * toast.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.adapter.QuickReplyAdapter;
import com.valnorix.merchantclient.model.ReplyListResponse;
import com.valnorix.merchantclient.model.ReplyResponse;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.views.LoadingController;

final class FastReplySaveCallback extends ResultListener {
   final  FastReplyActivity fastReplyActivity;

    final LoadingController loadingDialog;

    /**
     * The text as sent; the saved item takes its content from here, not from the response.
     */
    final String content;

    FastReplySaveCallback(FastReplyActivity activity,
            LoadingController dialog, String content) {
        this.fastReplyActivity = activity;
        this.loadingDialog = dialog;
        this.content = content;
    }

    @Override
    public void onSuccess(String result) {
        loadingDialog.hideProgress();
        // An empty body only hides the progress view and shows nothing else.
        if (!TextUtils.isEmpty(result)) {
            ReplyResponse reply = fastReplyActivity.gson.fromJsonWithNoException(
                    result, ReplyResponse.class);
            if (reply != null) {
                // Only a successful value of exactly 1 counts as saved; any other value shows
                // reply.message.
                if (reply.successful == 1) {
                    ReplyListResponse.Reply item = new ReplyListResponse.Reply();
                    item.replyId = reply.replyId;
                    item.content = content;
                    QuickReplyAdapter.saveReply(item);

                    fastReplyActivity.replyAdapter.notifyDataSetChanged();
                    // Hiding the fastreply_update area and the keyboard matches what
                    // FastReplyTouchListener does on a touch, ending the edit.
                    fastReplyActivity.findViewById(R.id.fastreply_update).setVisibility(View.GONE);
                    KeyboardUtil.hideKeyboard(fastReplyActivity,
                            fastReplyActivity.getCurrentFocus());
                    // updateEditTitle runs before updateEditState, the same order used in the
                    // touch and delete handlers.
                    fastReplyActivity.updateEditTitle();
                    fastReplyActivity.updateEditState();
                }
                else {
                    Toast.makeText(fastReplyActivity.getApplicationContext(),
                            reply.message, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(fastReplyActivity.getApplicationContext(),
                        "保存失败，稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFailure(HttpException e) {
        loadingDialog.hideProgress();
        Toast.makeText(fastReplyActivity.getApplicationContext(), "保存失败，稍后再试",
                Toast.LENGTH_LONG).show();
    }
}

/*
 * Handles the reply to deleting one quick reply in FastReplyActivity: after the progress view is
 * hidden, the reply held since construction is removed through the static
 * QuickReplyAdapter.removeReply, the activity's adapter is told the data changed, and the edit
 * state is refreshed. A failed request shows a long toast.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.merchantclient.adapter.QuickReplyAdapter;
import com.valnorix.merchantclient.model.ReplyListResponse;
import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.views.LoadingController;

final class FastReplyDeleteCallback extends ResultListener {
   final  FastReplyActivity fastReplyActivity;

    final LoadingController loadingDialog;

    final ReplyListResponse.Reply replyItem;

    FastReplyDeleteCallback(FastReplyActivity activity,
            LoadingController dialog, ReplyListResponse.Reply item) {
        this.fastReplyActivity = activity;
        this.loadingDialog = dialog;
        this.replyItem = item;
    }

    @Override
    public void onSuccess(String result) {
        loadingDialog.hideProgress();
        // The body is not parsed: any nonempty reply counts as success, and an empty one ends
        // silently with the reply still listed.
        if (!TextUtils.isEmpty(result)) {
            QuickReplyAdapter.removeReply(replyItem);
            fastReplyActivity.replyAdapter.notifyDataSetChanged();
            fastReplyActivity.updateEditState();
        }
    }

    @Override
    public void onFailure(HttpException e) {
        loadingDialog.hideProgress();
        Toast.makeText(fastReplyActivity, "删除失败，稍后再试", Toast.LENGTH_LONG)
                .show();
    }

}

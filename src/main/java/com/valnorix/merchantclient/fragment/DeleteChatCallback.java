/*
 * Handles the reply to deleting a recent chat in RecentChatFragment. When the data object has
 * successful equal to "1", it removes selectedItem from the adapter, hides the load-more footer
 * and sends the new unread count to MainActivity. Any other value shows the same failure text as
 * onFailure. The fragment's progress dialog is dismissed on every path.
 */
package com.valnorix.merchantclient.fragment;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.JsonUtils;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

final class DeleteChatCallback extends HttpUtil.ResultListener {
    final RecentChatFragment fragment;

    DeleteChatCallback(RecentChatFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        ToastHelper.showToast(this.fragment.getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
        if ((this.fragment.progressDialog != null) && (this.fragment.progressDialog.isShowing())) {
            this.fragment.progressDialog.dismiss();
        }
    }

    @Override
    public final void onSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
            JSONObject json = (JSONObject) JSONValue.parse(result);
            JSONObject data = json;
            // Reads successful from the nested data object when there is one, and from the
            // top-level object otherwise, so both reply shapes work.
            if (json.containsKey("data"))
                data = (JSONObject) data.get("data");
            // A reply with no successful key shows no toast; only the progress dialog is dismissed
            // below.
            if (data.containsKey("successful"))
                if (!JsonUtils.getString(data, "successful").equals("1")) {
                    ToastHelper.showToast(this.fragment.getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.showToast(this.fragment.getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                    if (fragment.adapter != null) {
                        // selectedItem is set by the click and long-click listeners, so it must
                        // still be the chat this delete was started for.
                        fragment.adapter.removeItem(this.fragment.selectedItem);
                        RecentChatFragment.showLoadMore(this.fragment, false);
                    }
                    if ((this.fragment.getActivity() instanceof MainActivity))
                        ((MainActivity) this.fragment.getActivity()).setUnreadCount(this.fragment.adapter.getUnreadCount());
                }
        }
        if ((this.fragment.progressDialog != null) && (this.fragment.progressDialog.isShowing()))
            this.fragment.progressDialog.dismiss();
    }
}

/*
 * Handles im/settings responses for the push type screen, storing the sent action and flags so
 * PushTypeRetryListener can resubmit them after a failed get. A successful get goes on to request
 * always_push, and a successful set closes the screen. A network failure on a get offers retry; on
 * a set it shows a toast and closes the screen. A reply that does not parse, or that carries a
 * non-zero errorCode, shows the toast and closes the screen for either action.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.OrderStatsResponse;
import com.valnorix.merchantclient.views.LoadingController;

final class PushTypeSettingResponseCallback extends HttpUtil.ResultListener {

    final PushTypeSettingActivity activity;
    final String action;
    final LoadingController loadingView;
    final String service;
    final String publicFlag;
    final String orders;
    
    PushTypeSettingResponseCallback(final PushTypeSettingActivity _activity, final String _action,
            final LoadingController _view, final String _service,
            final String _orders, final String _pubFlag) {
        activity = _activity;
        action = _action;
        loadingView = _view;
        service = _service;
        orders = _orders;
        publicFlag = _pubFlag;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        if ("get".equals(action)) {
            loadingView.showRetry();
            // The listener is attached only now, after the failure, so the retry button resubmits
            // with the stored flags.
            loadingView.setRetryListener(new PushTypeRetryListener(this));
        } else {
            loadingView.hideProgress();
            Toast.makeText(activity.getApplicationContext(), R.string.im_setting_failed, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    public final void onSuccess(String content) {
        if ("get".equals(action)) {
            loadingView.hideLoading();
        } else {
            loadingView.hideProgress();
        }
        // On an empty body a get shows the retry button, as a failed get does. A set only hides
        // the spinner.
        if (TextUtils.isEmpty(content)) {
            if ("get".equals(action)) {
                loadingView.showRetry();
                loadingView.setRetryListener(new PushTypeRetryListener(this));
            }
            return;
        }
        // The model is replaced on a set as well; a null result or a non-zero errorCode counts as
        // failure.
        activity.settingModel = activity.gson.fromJsonWithNoException(content, OrderStatsResponse.class);
        if (activity.settingModel == null || activity.settingModel.errorCode != 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.im_setting_failed, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        if ("get".equals(action)) {
            // Chains the always_push get, so the screen loads in two steps.
            activity.requestAlwaysPush("get");
        } else {
            activity.finish();
        }

    }
}

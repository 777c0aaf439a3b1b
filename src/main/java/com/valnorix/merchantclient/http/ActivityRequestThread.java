/*
 * Background thread that runs one HTTP request through HttpUtil.execute and posts the outcome to
 * HttpUtil.handler. Success is sent as what 100 with the response text, and failure as what 101
 * with the HttpException, so the listener runs on the handler's thread.
 */
package com.valnorix.merchantclient.http;

import android.app.Activity;
import android.os.Message;

import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultHolder;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;

import java.util.List;

final class ActivityRequestThread extends Thread {
    final long requestId;
    final List params;
    final String url;
    final String method;
    final Activity activity;
    final ResultListener callback;
    
    ActivityRequestThread(long requestId, List params, String url, String method, Activity activity, ResultListener callback) {
        this.requestId = requestId;
        this.params = params;
        this.url = url;
        this.method = method;
        this.activity = activity;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        try {
            String resultData = HttpUtil.execute(requestId, params, url, method);
            
            // Checked only after the blocking request returns, so a screen that closed while the
            // request was running gets no callback.
            if (activity == null || activity.isFinishing()) return;
            Message msg = new Message();
            msg.what = 100;
            msg.obj = new ResultHolder(callback, resultData, null);

            HttpUtil.handler.sendMessage(msg);
        } catch (HttpException e) {
            if (activity == null || activity.isFinishing()) return;
            Message msg = new Message();
            msg.what = 101;
            msg.obj = new ResultHolder(callback, null, e);
            
            HttpUtil.handler.sendMessage(msg);
        }
    }
}

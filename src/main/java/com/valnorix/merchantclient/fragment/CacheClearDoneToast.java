/*
 * Runnable that CacheClearTask posts to the UI thread after the deletion ends; it shows a fixed
 * message as a long toast on the fragment's activity.
 */
package com.valnorix.merchantclient.fragment;

import android.widget.Toast;

import com.valnorix.merchantclient.ToastHelper;

final class CacheClearDoneToast implements Runnable {
    final CacheClearTask clearTask;

    CacheClearDoneToast(CacheClearTask clearTask) {
        this.clearTask = clearTask;
    }

    @Override
    public final void run() {
        ToastHelper.showToast(this.clearTask.fragment.getActivity(), "缓存清理完成", Toast.LENGTH_LONG).show();
    }
}

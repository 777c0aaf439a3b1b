/*
 * Runnable that CacheClearTask posts to the UI thread before the deletion starts; it shows a fixed
 * message as a long toast on the fragment's activity.
 */
package com.valnorix.merchantclient.fragment;

import android.widget.Toast;

import com.valnorix.merchantclient.ToastHelper;

final class CacheClearStartToast implements Runnable {
    final CacheClearTask clearTask;

    CacheClearStartToast(CacheClearTask clearTask) {
        this.clearTask = clearTask;
    }

    @Override
    public final void run() {
        ToastHelper.showToast(this.clearTask.fragment.getActivity(), "缓存清理中", Toast.LENGTH_LONG).show();
    }
}

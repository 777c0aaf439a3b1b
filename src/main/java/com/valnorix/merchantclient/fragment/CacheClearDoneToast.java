package com.valnorix.merchantclient.fragment;

import com.valnorix.merchantclient.ToastHelper;

/**
 * Posted by CacheClearTask to the UI thread after both directories have been deleted.
 */
final class CacheClearDoneToast implements Runnable {
    final CacheClearTask clearTask;

    CacheClearDoneToast(CacheClearTask paramCacheClearTask) {
        this.clearTask = paramCacheClearTask;
    }

    @Override
    public final void run() {
        ToastHelper.showToast(this.clearTask.fragment.getActivity(), "缓存清理完成", 1).show();
    }
}

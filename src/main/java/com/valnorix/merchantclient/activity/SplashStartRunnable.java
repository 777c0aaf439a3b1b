/*
 * Runnable whose only job is to call jumpToNextPage on the SplashActivity it was built with.
 */
package com.valnorix.merchantclient.activity;

final class SplashStartRunnable implements Runnable {
   final  SplashActivity splashActivity;

    SplashStartRunnable(SplashActivity activity) {
        this.splashActivity = activity;
    }

    @Override
    public void run() {
        splashActivity.jumpToNextPage();
    }
}

/*
 * Entry screen that routes to MainActivity when a user is logged in and to LoginActivity
 * otherwise. A normal launch shows the splash layout and jumps after 3 seconds. A launch whose
 * source extra is notifity skips the layout, jumps at once and forwards the incoming intent, with
 * its extras, to the chosen screen.
 */
package com.valnorix.merchantclient.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.util.FontManager;

public class SplashActivity extends BaseActivity {

    private Runnable launchTask = new Runnable() {
        public void run() {
            jumpToNextPage();
        }
    };

    final void jumpToNextPage() {
        Intent it;
        synchronized (FontManager.fontLoadLock) {
            if (FontManager.typeface == null) {
                FontManager.fontLoadLock = true;
            }
        }
        if (UserPrefs.isLoggedIn(getApplicationContext())) {
            String from = getIntent().getStringExtra("source");
            it = new Intent(SplashActivity.this, MainActivity.class);
            if("notifity".equals(from)){
                // Copying the incoming intent keeps its extras for the target screen; only the
                // component is changed.
                it = new Intent(getIntent());
                it.setComponent(new ComponentName(this, MainActivity.class));
            }
            startActivity(it);
        } else {
            String from = getIntent().getStringExtra("source");
            it = new Intent(SplashActivity.this, LoginActivity.class);
            if("notifity".equals(from)){
                it = new Intent(getIntent());
                it.setComponent(new ComponentName(this, LoginActivity.class));
            }
            startActivity(it);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String from = getIntent().getStringExtra("source");
        if("notifity".equals(from)){
            jumpToNextPage();
        } else {
            setContentView(R.layout.activity_splash_layout);
            // Posting on the decor view lets onStop cancel the pending jump with the same
            // Runnable.
            getWindow().getDecorView().postDelayed(launchTask, 3000);
        }
    }

    @Override
    protected void onStop() {
        getWindow().getDecorView().removeCallbacks(launchTask);
        // Removing the callback first stops a late jump after the user has left, and finishing on
        // stop keeps the splash out of the back stack.
        finish();
        super.onStop();
    }
}

package com.valnorix.merchantclient.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.widget.TextView;

/**
 * About screen, opened from the settings tab: the app's version and its description.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        // The application reads the version only when the manifest has meta-data; the package
        // manager is asked otherwise.
        String versionName = ValnorixApplication.versionName;
        if (versionName == null) {
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
            }
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.im_about_label_version) + versionName);
        ((TextView) findViewById(R.id.des)).setText(R.string.im_about_des);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        }
    }
}

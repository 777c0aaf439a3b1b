/*
 * Screen for notification preferences. On creation it fetches the server-side no_disturb flag; the
 * response callback stores it in noDisturb and calls initViews, which fills the switches from that
 * flag and from local preferences. Toggling a switch reveals the save button. Saving writes the
 * local switches to preferences, starts the push service, then sends the no_disturb value, and a
 * successful set closes the screen. Retry on the loading view repeats whichever request failed.
 */
package com.valnorix.merchantclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.valnorix.gson.JsonParser;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.views.LoadingController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotifitySettingActivity extends BaseActivity implements
        OnClickListener, OnCheckedChangeListener{

    JsonParser jsonParser;
    CheckBox stateBox;
    CheckBox detailBox;
    CheckBox soundBox;
    CheckBox disturbBox;
    CheckBox vibrationBox;
    /**
     * Server value of no_disturb, written by NotifitySettingResponseCallback before initViews
     * reads it; it stays false when the response has no such field.
     */
    boolean noDisturb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifity);

        jsonParser = new JsonParser();
        requestSettings("get");
    }

    /**
     * A type of "get" fetches; any other value performs a set. A set reads disturbBox, so
     * initViews must have run first.
     */
    final void requestSettings(final String type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if ("get".equals(type)) {
            params.add(new BasicNameValuePair("type", "get"));
        } else {
            params.add(new BasicNameValuePair("type", "set"));
            params.add(new BasicNameValuePair("value", disturbBox.isChecked() ? "1" : "0"));
        }
        params.add(new BasicNameValuePair("field", "no_disturb"));
        final LoadingController loadingView = (LoadingController) findViewById(R.id.loadingview);
        if ("get".equals(type)) {
            // A get covers the screen with the loading state, which can later turn into a retry
            // button; a set only shows a progress indicator.
            loadingView.showLoading();
        } else {
            loadingView.showProgressDefault();
        }
        // The listener carries the same type, so a retry repeats this exact request.
        loadingView.setRetryListener(new NotifitySettingRetryListener(this, type));
        HttpUtil.requestWithActivity(this, params, "im/open_misc_settings", "POST",
                new NotifitySettingResponseCallback(this, type, loadingView));
    }

    // Binds the switches and fills them from the saved preferences
    void initViews() {
        stateBox = (CheckBox) findViewById(R.id.checkbox_state);
        detailBox = (CheckBox) findViewById(R.id.checkbox_showdetail);
        soundBox = (CheckBox) findViewById(R.id.checkbox_sound);
        vibrationBox = (CheckBox) findViewById(R.id.checkbox_vibration);
        disturbBox = (CheckBox) findViewById(R.id.checkbox_disturb);
        // disturbBox is filled from the server value; the other switches come from local
        // preferences.
        disturbBox.setChecked(noDisturb);
        // Notification, detail and sound default to on: any stored value other than 0, including
        // none at all, checks them.
        if (!"0".equals(UserPrefs.getPreference(this, "notifity"))) {
            stateBox.setChecked(true);
        } else {
            stateBox.setChecked(false);
        }
        // The sound and vibration rows are shown only while notifications are enabled.
        if (stateBox.isChecked()) {
            findViewById(R.id.notifity_sound).setVisibility(View.VISIBLE);
            findViewById(R.id.notifity_vibration).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notifity_sound).setVisibility(View.GONE);
            findViewById(R.id.notifity_vibration).setVisibility(View.GONE);
        }
        if (!"0".equals(UserPrefs.getPreference(this, "detail"))) {
            detailBox.setChecked(true);
        } else {
            detailBox.setChecked(false);
        }
        if (!"0".equals(UserPrefs.getPreference(this, "sound"))) {
            soundBox.setChecked(true);
        } else {
            soundBox.setChecked(false);
        }
        String vibra = UserPrefs.getPreference(this, "vibration");
        // Vibration is on when the value is unset or 1; any other stored value turns it off.
        if (TextUtils.isEmpty(vibra) || "1".equals(vibra)) {
            vibrationBox.setChecked(true);
        } else {
            vibrationBox.setChecked(false);
        }
        // Listeners are attached last, so the setChecked calls above do not fire onCheckedChanged
        // and reveal the save button.
        disturbBox.setOnCheckedChangeListener(this);
        stateBox.setOnCheckedChangeListener(this);
        detailBox.setOnCheckedChangeListener(this);
        soundBox.setOnCheckedChangeListener(this);
        vibrationBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        case R.id.title_save:
            // The local switches are saved as 1 or 0 before the server request, so they stay
            // stored even if the no_disturb update then fails.
            UserPrefs.putPreference(NotifitySettingActivity.this, "notifity", stateBox.isChecked() ? "1" : "0");
            // The push service intent explicitly targets this app's own package.
            startService(new Intent("com.valnorix.merchant.GET_PUSH_ACTION").setPackage(getPackageName()));
            UserPrefs.putPreference(NotifitySettingActivity.this, "detail", detailBox.isChecked() ? "1" : "0");
            UserPrefs.putPreference(NotifitySettingActivity.this, "sound", soundBox.isChecked() ? "1" : "0");
            UserPrefs.putPreference(NotifitySettingActivity.this, "vibration", vibrationBox.isChecked() ? "1" : "0");
            // The screen closes only when this set succeeds; on failure a toast appears and the
            // user stays on the screen.
            requestSettings("set");
            break;
        case R.id.notifity_types:
            startActivity(new Intent(NotifitySettingActivity.this, PushTypeSettingActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change to any switch makes the save button visible, and nothing in this class hides
        // it again.
        findViewById(R.id.title_save).setVisibility(View.VISIBLE);
        switch (buttonView.getId()) {
        case R.id.checkbox_state:
            if (isChecked) {
                findViewById(R.id.notifity_sound).setVisibility(View.VISIBLE);
                findViewById(R.id.notifity_vibration).setVisibility(View.VISIBLE);
                findViewById(R.id.notifity_sound_tips).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.notifity_sound).setVisibility(View.GONE);
                findViewById(R.id.notifity_vibration).setVisibility(View.GONE);
                findViewById(R.id.notifity_sound_tips).setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

}

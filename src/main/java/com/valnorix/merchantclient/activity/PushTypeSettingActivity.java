/*
 * Screen for choosing which kinds of pushes to receive. On creation it loads the service, orders
 * and public flags from im/settings. Once that succeeds, the callback chains a get of the
 * always_push field, and initViews fills the switches from settingModel and syncEnabled. Changing
 * any switch reveals the save button, which sends both updates at once.
 */
package com.valnorix.merchantclient.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.valnorix.gson.Gson;
import com.valnorix.gson.JsonParser;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.model.OrderStatsResponse;
import com.valnorix.merchantclient.views.LoadingController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushTypeSettingActivity extends BaseActivity implements
        OnClickListener, OnCheckedChangeListener {

    CheckBox publicBox;
    CheckBox userBox;
    CheckBox orderBox;
    CheckBox syncBox;
    /**
     * Parsed im/settings response, replaced by PushTypeSettingResponseCallback on every non-empty
     * reply; initViews reads its data flags.
     */
    OrderStatsResponse settingModel;
    Gson gson;
    /**
     * Shown on syncBox by initViews; false unless assigned before that.
     */
    boolean syncEnabled;
    JsonParser jsonParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushtype);
        
        jsonParser = new JsonParser();
        gson = new Gson();
        submitSettings("get", "", "", "");
    }

    // Binds the switches and fills them from the loaded settings
    void initViews() {
        userBox = (CheckBox) findViewById(R.id.checkbox_user);
        orderBox = (CheckBox) findViewById(R.id.checkbox_order);
        publicBox = (CheckBox) findViewById(R.id.checkbox_public);
        syncBox = (CheckBox) findViewById(R.id.checkbox_sync);
        // Without a model, the three switches keep their current state; with one, a flag is on
        // only when it is exactly 1.
        if (settingModel != null && settingModel.data != null) {
            orderBox.setChecked(settingModel.data.orders == 1);
            userBox.setChecked(settingModel.data.service == 1);
            publicBox.setChecked(settingModel.data.publicFlag == 1);
        }
        syncBox.setChecked(syncEnabled);
        // Listeners go on after the setChecked calls, so filling the form does not reveal the save
        // button.
        userBox.setOnCheckedChangeListener(this);
        orderBox.setOnCheckedChangeListener(this);
        publicBox.setOnCheckedChangeListener(this);
        syncBox.setOnCheckedChangeListener(this);
    }

    /**
     * For a get, the three flags are empty strings; for a set, they are 1 or 0. No retry listener
     * is set here; the callback attaches one when a get fails.
     */
    final void submitSettings(final String type, final String pushuser, final String pushorder, final String pushpublic) {
        LoadingController loadingView = (LoadingController) findViewById(R.id.loadingview);
        if ("get".equals(type)) {
            loadingView.showLoading();
        } else {
            loadingView.showProgress(getString(R.string.im_setting_submit) );
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("service", pushuser));
        params.add(new BasicNameValuePair("orders", pushorder));
        params.add(new BasicNameValuePair("public", pushpublic));
        params.add(new BasicNameValuePair("source", "mobbiz"));
        // The callback keeps the sent values so a retry can resubmit the same request.
        HttpUtil.request(params, "im/settings", "POST", new PushTypeSettingResponseCallback(this,
                type, loadingView, pushuser, pushorder, pushpublic));
    }
    /**
     * Works like the no_disturb request on the notification screen, but for the always_push field.
     * A set reads syncBox, so initViews must have run first.
     */
    final void requestAlwaysPush(final String action) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if ("get".equals(action)) {
            params.add(new BasicNameValuePair("type", "get"));
        } else {
            params.add(new BasicNameValuePair("type", "set"));
            params.add(new BasicNameValuePair("value", syncBox.isChecked() ? "1" : "0"));
        }
        params.add(new BasicNameValuePair("field", "always_push"));
        final LoadingController loadingView = (LoadingController) findViewById(R.id.loadingview);
        if ("get".equals(action)) {
            loadingView.showLoading();
        } else {
            loadingView.showProgressDefault();
        }
        // The retry listener keeps the action, so a retry repeats this request.
        loadingView.setRetryListener(new PushTypeRetryCallback(this, action));
        HttpUtil.requestWithActivity(PushTypeSettingActivity.this, params, "im/open_misc_settings", "POST", new PushTypeSettingCallback(PushTypeSettingActivity.this, action, loadingView));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        case R.id.title_save:
            // Both requests go out together and share the one loading view; neither waits for the
            // other.
            submitSettings("set", userBox.isChecked()?"1":"0", orderBox.isChecked()?"1":"0", publicBox.isChecked()?"1":"0");
            requestAlwaysPush("set");
            break;
        default:
            break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any switch change makes the save button visible.
        findViewById(R.id.title_save).setVisibility(View.VISIBLE);
    }

}

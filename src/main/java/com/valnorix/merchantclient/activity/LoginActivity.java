/*
 * Login screen that also routes users who are already signed in. When stored preferences report a
 * login, onCreate forwards the launching intent to MainActivity and finishes without inflating a
 * layout. Otherwise it shows name and password fields and prefills the saved nickname. A click
 * posts the credentials together with the stored access token, and LoginCallback handles the
 * reply. In debug builds a checkbox shows and changes the "newlab" preference.
 */
package com.valnorix.merchantclient.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity implements
        View.OnClickListener {
    Gson gson=new Gson();
    private EditText nameEdit;
    private EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserPrefs.isLoggedIn(getApplicationContext())) {
            // Copying the incoming intent keeps its extras, such as the "source", "pid" and "type"
            // that MainActivity reads in onNewIntent.
            Intent intent = new Intent(getIntent());
            intent.setComponent(new ComponentName(this, MainActivity.class));
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_login_layout);
            enableHideKeyboardOnTouch();
            nameEdit = (EditText) findViewById(R.id.login_name);
            pwdEdit = (EditText) findViewById(R.id.login_pwd);
            String nickname = UserPrefs.getNickname(this);
            // With a remembered nickname only the password remains to type, so focus moves there.
            if (!TextUtils.isEmpty(nickname)) {
                nameEdit.setText(nickname);
                pwdEdit.requestFocus();				
            }
            if (Logger.debugEnabled) {
                findViewById(R.id.changeenv).setVisibility(View.VISIBLE);
                CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox_env);
                String labflg = UserPrefs.getPreference(
                        getApplicationContext(), "newlab");
                // Only the exact value "1" checks the box; null or any other value leaves it
                // unchecked.
                if ("1".equals(labflg)) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                checkbox.setOnCheckedChangeListener(new NewLabelCheckListener(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields are checked before the view id, so any click sent to this listener shows the
        // empty-field toast when either field is blank. Only the login button sends a request.
        String userName = nameEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(LoginActivity.this,
                    R.string.login_userinfo_empty, Toast.LENGTH_LONG).show();
        } else {
            switch (v.getId()) {
                case R.id.login:
                    KeyboardUtil.hideKeyboard(this, v);
                    LoadingController loadingView = (LoadingController) findViewById(R.id.loadingview);
                    loadingView.showProgress("登录中");
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("username", userName));
                    pairs.add(new BasicNameValuePair("password", pwd));
                    pairs.add(new BasicNameValuePair("access_token", UserPrefs.getAccessToken(this)));
                    HttpUtil.requestWithActivity(LoginActivity.this, pairs, "im/login", "POST", new LoginCallback(LoginActivity.this, loadingView));
                    break;
            }
        }
    }
}

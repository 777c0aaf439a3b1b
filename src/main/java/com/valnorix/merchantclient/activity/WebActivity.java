/*
 * Shows a web page or raw HTML in a WebViewFragment under a title bar. The caller passes url,
 * title and, optionally, urlcontent as intent extras. The title view is handed to the fragment,
 * and back presses first walk the page history before closing the screen.
 */
package com.valnorix.merchantclient.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.fragment.WebViewFragment;
import com.valnorix.merchantclient.widget.TextView;

@SuppressLint("NewApi")
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private WebViewFragment webFragment;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewfragment);
        titleView = (TextView) findViewById(R.id.title);
        // The fragment gets the title view before any page starts loading.
        webFragment.setTitleView(titleView);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        // Without a url the HTML of a scanned text ("urlcontent", CaptureActivity) is shown; with neither
        // the screen closes at once without loading anything.
        String content = getIntent().getStringExtra("urlcontent");
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(content)) {
            // With a null base URL, relative links in the HTML have no page address to resolve
            // against.
            webFragment.getWebView().loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webFragment.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        WebView view = webFragment.getWebView();
        // Back steps through the WebView history first and leaves the screen only when there is no
        // earlier page.
        if (view != null && view.canGoBack()) {
            view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The title bar back button follows the same history-aware path.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}

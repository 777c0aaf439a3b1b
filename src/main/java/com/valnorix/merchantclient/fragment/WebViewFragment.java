/*
 * Hosts a WebView inside a pull-to-refresh view and loads a page given by the url argument or by
 * loadUrl. initViews wires the WebView, refresh view and progress bar, so subclasses must call it
 * with a layout that has those ids. loadUrl records the plain URL in currentUrl and loads a copy
 * with the access token attached; PageClient compares later links against currentUrl. PageClient
 * ends the progress bar and any refresh on each finished page and turns load errors into a retry
 * prompt, while ChromeClient passes page titles to an optional title view.
 */
package com.valnorix.merchantclient.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.activity.WebActivity;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.util.ProtocolRouter;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.views.RefreshView;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Fragment around a WebView with pull-to-refresh. It adds the access token to matching hosts over
 * https and routes special links to other screens.
 */
public class WebViewFragment extends BaseFragment implements RefreshView.RefreshListener {
	private RefreshView refreshView;
	WebView webView;
	private ProgressBar progressBar;
	private TextView titleView;
	/**
	 * The URL as passed to loadUrl, before the token is added. shouldOverrideUrlLoading compares
	 * links against it.
	 */
	private String currentUrl;

	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_fragment_layout, null);
		initViews(view);
		return view;
	}

	public final void setTitleView(TextView textView) {
		this.titleView = textView;
	}

	public final WebView getWebView() {
		return this.webView;
	}

	protected final void initViews(View view) {
		this.webView = (WebView) view.findViewById(R.id.webview);
		this.refreshView = (RefreshView) view.findViewById(R.id.refresh);
		this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_pink);
		
		this.refreshView.setRefreshListener(this);
		this.refreshView.setRefreshTarget(this.webView);

		this.webView.setWebViewClient(new PageClient());
		this.webView.setWebChromeClient(new ChromeClient());
		// Zoom, wide viewport and overview mode let pages laid out for wide screens fit the view.
		// JavaScript and multiple-window support are also switched on.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setSupportZoom(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setSupportMultipleWindows(true);
		this.webView.getSettings().setUserAgentString(
				ValnorixApplication.getUserAgent());

		// The url argument is loaded during view setup, so it must be set before the view is
		// created. An empty or missing value leaves the WebView blank.
		if (getArguments() != null) {
			String url = getArguments().getString("url");
			if (!TextUtils.isEmpty(url)) {
				loadUrl(url);
			}
		}
	}

	public final void loadUrl(String url) {
		// If the view does not exist yet, the call is ignored and currentUrl is not updated.
		if (this.webView != null) {
			Logger.debug("WebActivity", url);
			this.currentUrl = url;
			this.webView.loadUrl(this.appendAccessToken(url));
		}
	}

	/**
	 * Example: with token T, an https URL on a matching host and query x=1 becomes one with query
	 * x=1&access_token=T, and with no query it gets access_token=T. A query that already holds
	 * access_token= is kept as is. Any other scheme or host, an empty url or an unparsable one
	 * comes back unchanged.
	 */
	private String appendAccessToken(String url) {
		boolean urlEmpty = TextUtils.isEmpty(url);

		try {
			if (!urlEmpty) {
				URI uri = new URI(url);
				String scheme = uri.getScheme();
				String userInfo = uri.getUserInfo();
				String host = uri.getHost();
				int port = uri.getPort();
				String path = uri.getPath();
				String query = uri.getQuery();
				String fragment = uri.getFragment();
				if ("https".equalsIgnoreCase(scheme) && host != null && host.endsWith(".merchant.example")) {
					if (!TextUtils.isEmpty(UserPrefs.getAccessToken(this.getActivity()))) {
						if (TextUtils.isEmpty(query)) {
							query = "access_token=" + UserPrefs.getAccessToken(this.getActivity());
						} else if (!query.contains("access_token=")) {
							query = query + "&access_token=" + UserPrefs.getAccessToken(this.getActivity());
						}
					}

					// Matching URLs are rebuilt even when no token is stored. The seven-part URI
					// constructor quotes illegal characters, so the result can differ in encoding
					// from the input.
					URI newUri = new URI(scheme, userInfo, host, port, path, query, fragment);
					url = newUri.toString();
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return url;
	}

	public void onDestroy() {
		// removeAllViews and then destroy release the WebView before the fragment is torn down;
		// webView must not be used after this.
		if (this.webView != null) {
			this.webView.removeAllViews();
			this.webView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Called by pull-to-refresh. It reloads the current page, whose URL already carries the token,
	 * and webView must exist.
	 */
	public final void reload() {
		this.webView.reload();
	}

	final class PageClient extends WebViewClient {
		final WebViewFragment owner = WebViewFragment.this;

		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public final void onPageFinished(WebView view, String url) {
			// Each finished page hides the progress bar and ends any pull-to-refresh in progress.
			if (WebViewFragment.this.progressBar != null) {
				WebViewFragment.this.progressBar.setVisibility(View.GONE);
			}

			if (WebViewFragment.this.refreshView != null) {
				WebViewFragment.this.refreshView.finishRefreshing();
			}
			
			// Logs only whether a cookie exists, not its value.
			Logger.info("WebActivity", "CookieStr : " + (CookieManager.getInstance().getCookie(url) != null ? "present" : "none"));

			super.onPageFinished(view, url);
		}

		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself. Only the final branch
			// can let it load.
			boolean isOverride = true;
			Logger.debug("WebActivity", "shouldOverrideUrlLoading" + url);
			// URLs with this prefix are handed to ProtocolRouter with the current activity.
			if (url.startsWith("mlshuahua")) {
				ProtocolRouter.route(url, WebViewFragment.this.getActivity());
			} else if (url.startsWith("sms:")) {
				// Example: sms:12345 gives smsText 12345, which becomes both the smsto target and
				// the message body.
				String smsText = url.substring(url.indexOf(58) + 1);
				Uri uri = Uri.parse("smsto:" + smsText);
				Intent smsIntent = new Intent("android.intent.action.SENDTO",
						uri);
				smsIntent.putExtra("sms_body", smsText);
				WebViewFragment.this.startActivity(smsIntent);
				isOverride = true;
			} else if ((WebViewFragment.this instanceof ShopFragment)
					&& url.startsWith("http:")
					&& !TextUtils.isEmpty(url)
					&& !url.equals(WebViewFragment.this.currentUrl)) {
				// Only a ShopFragment does this. A plain http link other than the page it loaded
				// opens in a separate WebActivity, while https links load in place.
				Intent webIntent = new Intent(WebViewFragment.this.getActivity(),
						WebActivity.class);
				webIntent.putExtra("url", url);
				WebViewFragment.this.startActivity(webIntent);
				isOverride = true;
			} else {
				// The default WebViewClient returns false here, so the WebView loads every other
				// URL itself.
				isOverride = super.shouldOverrideUrlLoading(view, url);
			}

			return isOverride;
		}

		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (WebViewFragment.this.webView != null) {
				WebViewFragment.this.webView.setVisibility(View.GONE);
			}

			// The activity layout must contain the loadingview id. The WebView is hidden so only
			// the retry prompt shows, and WebViewRetryCallback receives this client and the
			// loading view.
			LoadingController loadingView = (LoadingController) WebViewFragment.this.getActivity()
					.findViewById(R.id.loadingview);
			loadingView.showRetry();
			loadingView.setRetryListener(new WebViewRetryCallback(this, loadingView));
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	final class ChromeClient extends WebChromeClient {
		public final void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Titles reach titleView only after setTitleView has been called, and never for a
			// ShopFragment.
			if (!TextUtils.isEmpty(title)
					&& WebViewFragment.this.titleView != null
					&& !(WebViewFragment.this instanceof ShopFragment)) {
				WebViewFragment.this.titleView.setText(title);
			}

		}
	}
}

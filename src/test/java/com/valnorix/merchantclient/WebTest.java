/*
 * Tests the shop tab's web page and the stand-alone web screen. Each test resets the app, starts
 * the stub server, logs in with token "t9" and opens routes before anything launches. The tests
 * call the WebView's client objects through Robolectric's shadow to decide which links stay in the
 * page, which start the web screen, an SMS intent or a routed page, when the access token is
 * appended, and how the retry view, pull to refresh, title and back history behave.
 */
package com.valnorix.merchantclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnorix.merchantclient.activity.MainActivity;
import com.valnorix.merchantclient.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.loggedIn("t9");
        AppHarness.openRoutes();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /**
     * Tab index 2 shows the shop page; its fragment is found by the tag held in the tab_shop
     * string.
     */
    private static WebView shopPage(MainActivity main) {
        AppHarness.tapTab(main, 2);
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_shop))
                .getView().findViewById(R.id.webview);
    }

    @Test
    public void shopTabLoadsShopPageAndRoutesLinks() throws Exception {
        MainActivity main = AppHarness.launch(MainActivity.class, new Intent());
        AppHarness.settle(1000);
        WebView web = shopPage(main);
        String shop = AppHarness.server.baseUrl() + "shop/welcome";
        assertEquals(shop, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning false lets the shop page itself load in the same view.
        assertFalse(client.shouldOverrideUrlLoading(web, shop));
        // Another page of the server is taken over and opened in the web screen, with the link as
        // the "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(web, AppHarness.server.baseUrl() + "wap/goods/1"));
        Intent page = AppHarness.nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppHarness.server.baseUrl() + "wap/goods/1", page.getStringExtra("url"));

        // "sms:10086" becomes an ACTION_SENDTO intent to "smsto:10086", with the number also given
        // as the message body.
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:10086"));
        Intent sms = AppHarness.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("10086", sms.getStringExtra("sms_body"));

        String json = "{\"url\":\"" + AppHarness.server.baseUrl() + "wap/order/\",\"title\":\"订单\"}";
        // The custom-scheme link carries URL-encoded JSON in json_params; its url and title become
        // extras of the web screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "mlshuahua://openurl.app/?json_params=" + URLEncoder.encode(json, "UTF-8")));
        Intent routed = AppHarness.nextStarted();
        assertEquals(WebActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(AppHarness.server.baseUrl() + "wap/order/", routed.getStringExtra("url"));
        assertEquals("订单", routed.getStringExtra("title"));
    }

    @Test
    public void shopHostGetsAccessToken() throws Exception {
        WebActivity a = AppHarness.launch(WebActivity.class,
                new Intent().putExtra("url", "https://md.merchant.example/welcome/index?from=app"));
        WebView web = a.findViewById(R.id.webview);
        // On this host over https the token is appended with "&" because the link already has a
        // query.
        assertEquals("https://md.merchant.example/welcome/index?from=app&access_token=t9", shadowOf(web).getLastLoadedUrl());
        String plain = "http://md.merchant.example/welcome/index?from=app"; // no token over plain http
        a = AppHarness.launch(WebActivity.class, new Intent().putExtra("url", plain));
        assertEquals(plain, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        // A page on another host is loaded unchanged.
        String other = AppHarness.server.baseUrl() + "wap/order/?toid=20001";
        a = AppHarness.launch(WebActivity.class, new Intent().putExtra("url", other));
        assertEquals(other, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsRetryAndRetryShowsPageAgain() throws Exception {
        MainActivity main = AppHarness.launch(MainActivity.class, new Intent());
        WebView web = shopPage(main);
        // A host lookup error stands in for a page that failed to load; the page is hidden and the
        // retry view shown.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline",
                shadowOf(web).getLastLoadedUrl());
        View retry = main.findViewById(R.id.loading_retry);
        assertTrue(retry.isShown());
        assertFalse(web.isShown());
        retry.performClick();
        // One retry tap reloads the page once and brings the page back in place of the retry view.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(web.isShown());
        assertFalse(retry.isShown());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        MainActivity main = AppHarness.launch(MainActivity.class, new Intent());
        WebView web = shopPage(main);
        // A pull on the refresh view reloads the page once; once the page reports finished, the
        // progress bar is gone.
        AppHarness.pull(main.findViewById(R.id.refresh));
        AppHarness.settle(100);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.progressbar_pink).getVisibility());
    }

    @Test
    public void webActivityShowsTitleAndGoesBackThroughHistory() throws Exception {
        String first = AppHarness.server.baseUrl() + "wap/order/?toid=20001";
        WebActivity a = AppHarness.launch(WebActivity.class, new Intent().putExtra("url", first).putExtra("title", "订单"));
        AppHarness.screenshot(a, "web");
        TextView title = a.findViewById(R.id.title);
        assertEquals("订单", title.getText().toString());
        WebView web = a.findViewById(R.id.webview);
        // The shadow keeps its own history, so each loaded page is pushed to it by hand for goBack
        // to work.
        shadowOf(web).pushEntryToHistory(first);
        // The page title the WebView reports replaces the title from the extra.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "订单详情");
        assertEquals("订单详情", title.getText().toString());
        web.loadUrl(AppHarness.server.baseUrl() + "wap/goods/1");
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // The first back tap returns to the first page and leaves the screen open; with no history
        // left, the second one finishes it.
        a.findViewById(R.id.btn_back).performClick();
        assertEquals(first, web.getUrl());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}

/*
 * Main tabbed screen. onCreate builds four tabs, chat, contacts, shop and settings, using each
 * title string as the tab tag. It also registers a listener on the shared IM socket client,
 * reports device details, requests configuration, handles the launching intent and registers a
 * logout receiver. onResume reconnects the socket or switches its user, and onDestroy undoes the
 * listener and receiver registrations. Title and search clicks act on the current tab, and an open
 * search panel takes key presses first.
 */
package com.valnorix.merchantclient.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.valnorix.gson.Gson;
import com.valnorix.gson.JsonParser;
import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.http.HttpApiImpl;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.fragment.ImContactFragment;
import com.valnorix.merchantclient.fragment.RecentChatFragment;
import com.valnorix.merchantclient.fragment.SearchFragment;
import com.valnorix.merchantclient.fragment.SettingFragment;
import com.valnorix.merchantclient.fragment.ShopFragment;
import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.widget.FragmentTabHost;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity implements
        View.OnClickListener, TabHost.OnTabChangeListener {

    FragmentTabHost tabHost;

    private SearchFragment searchFragment;
    private TextView titleView;

    TextView unreadView;

    /**
     * Negative counts are ignored; other counts go to the same listener instance that is
     * registered with the socket client.
     */
    public final void setUnreadCount(int count) {
        if (count >= 0) {
            imListener.onUnreadCountChanged(count);
        }
    }

    JsonParser jsonParser=new JsonParser();
    Gson gson=new Gson();

    /**
     * Holds the shop URL and is passed as the shop tab's fragment arguments.
     */
    Bundle shopArgs=new Bundle();

    private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

    private ImWebSocketClient.ImMessageListener imListener = new MainActivityImListener(this);

    /**
     * Kept in a field so that the same instance receives addListener in onCreate and
     * removeListener in onDestroy.
     */
    private ImWebSocketClient imManager=ImWebSocketClient.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableDoubleBackExit();
        setContentView(R.layout.activity_main);
        titleView=(TextView) findViewById(R.id.title);
        searchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.searchView);
        searchFragment.setAnchorViews(findViewById(R.id.headerbar),
                findViewById(R.id.contentview));

        tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager());

        View chatTab = createTabView(R.string.tab_chat,
                R.drawable.im_tab_chat);

        // The badge view inside the chat tab, kept for showing unread counts.
        unreadView = (TextView) chatTab.findViewById(R.id.tab_msg);
        tabHost.addTab(
                tabHost.newTabSpec(getString(R.string.tab_chat)).setIndicator(
                        chatTab), RecentChatFragment.class, null);

        // Index 0 is the chat tab because it is added first.
        tabHost.getTabWidget().getChildTabViewAt(0)
                .setOnClickListener(new MainTabChatClickListener(this));

        View contactTab = createTabView(R.string.tab_contact,
                R.drawable.im_tab_contact);
        tabHost.addTab(
                tabHost.newTabSpec(getString(R.string.tab_contact))
                        .setIndicator(contactTab), ImContactFragment.class, null);

        String shopUrl=HttpApiImpl.shopUrl;
        // Logger.bizfeEnv switches the shop tab to the alternate URL.
        if (Logger.bizfeEnv) {
            shopUrl=HttpApiImpl.shopBizfeUrl;
        }
        shopArgs.putString("url", shopUrl);

        View shopTab = createTabView(R.string.tab_shop, R.drawable.im_tab_shop);
        tabHost.addTab(
                tabHost.newTabSpec(getString(R.string.tab_shop)).setIndicator(
                        shopTab), ShopFragment.class, shopArgs);

        View settingTab = createTabView(R.string.tab_setting,
                R.drawable.im_tab_setting);
        tabHost.addTab(
                tabHost.newTabSpec(getString(R.string.tab_setting)).setIndicator(
                        settingTab), SettingFragment.class, null);
        tabHost.setOnTabChangedListener(this);
        imManager.addListener(imListener);

        // The change listener was set only after the tabs were added, so it is called directly to
        // make the title and search button match the chat tab from the start.
        onTabChanged(getString(R.string.tab_chat));

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Device details are posted once per creation; the null callback means the response is not
        // handled here.
        pairs.add(new BasicNameValuePair("os_version", System.getProperty("os.version") + "("
                + android.os.Build.VERSION.INCREMENTAL + ")"));
        pairs.add(new BasicNameValuePair("api_level", android.os.Build.VERSION.SDK));
        pairs.add(new BasicNameValuePair("device", android.os.Build.DEVICE));
        pairs.add(new BasicNameValuePair("model",  android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")"));
        pairs.add(new BasicNameValuePair("system_version", android.os.Build.VERSION.RELEASE));
        pairs.add(new BasicNameValuePair("version", ValnorixApplication.versionName));
        HttpUtil.requestWithActivity(this, pairs, "account/upload_device_info",
                "POST", null);

        HttpUtil.requestWithActivity(this, new ArrayList<NameValuePair>(),
                "server/huahua_conf", "POST", new ConfigUpdateCallback(this));
        // Passing the launch intent through onNewIntent lets a cold start and a later re-delivered
        // intent share the same notification handling.
        onNewIntent(getIntent());
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(logoutReceiver, new IntentFilter(
                "com.meilshuo.merchant.action.user_logout"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String source=intent.getStringExtra("source");
        // Only a "notifity" source is handled. It switches to the chat tab and posts the pid and
        // type extras, leaving the result to UrlJumpCallback.
        if("notifity".equals(source)){
            tabHost.setCurrentTabByTag(getString(R.string.tab_chat));
            // setCurrentTabByTag does not notify the listener when the chat tab is already
            // current, so the title and search state are updated explicitly.
            onTabChanged(getString(R.string.tab_chat));
            String pid=intent.getStringExtra("pid");
            String type=intent.getStringExtra("type");
            List<NameValuePair> pairs=new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("pid", pid));
            pairs.add(new BasicNameValuePair("type", type));
            HttpUtil.request(pairs, "im/pushdata", "POST",new UrlJumpCallback(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, a connected socket is switched to user "0"; otherwise a default
        // connection is opened.
        if(ImWebSocketClient.getInstance().isConnected()){
            ImWebSocketClient.getInstance().changeUser("0");
        }
        else{
            ImWebSocketClient.getInstance().connectDefault();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imManager.removeListener(imListener);
        unregisterReceiver(logoutReceiver);
    }

    private View createTabView(int resTitle, int resIcon) {
        // Each call inflates a new view, so every tab has its own indicator.
        View tabView = View.inflate(this, R.layout.tab_item_layout, null);
        ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
        TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title);
        tabTitle.setText(resTitle);
        tabIcon.setImageResource(resIcon);
        return tabView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.title:
                // Tabs 0 and 1 are chat and contacts, in the order they were added, and each
                // fragment is found by its title tag. A title tap on the shop or settings tab does
                // nothing.
                if (tabHost.getCurrentTab() == 0) {
                    RecentChatFragment fragment = (RecentChatFragment) getSupportFragmentManager()
                            .findFragmentByTag(getString(R.string.tab_chat));
                    fragment.scrollToTop();
                } else if (tabHost.getCurrentTab() == 1) {
                    ImContactFragment fragment = (ImContactFragment) getSupportFragmentManager()
                            .findFragmentByTag(getString(R.string.tab_contact));
                    fragment.scrollToTop();
                }
                break;
            case R.id.search:
                searchFragment.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        titleView.setText(tabId);
        SearchFragment.setCurrentTab(tabId);
        // Search is hidden on the shop and settings tabs and shown on the others.
        if (getString(R.string.tab_shop).equals(tabId) || getString(R.string.tab_setting).equals(tabId)) {
            findViewById(R.id.search).setVisibility(View.GONE);
        } else {
            findViewById(R.id.search).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the search panel is open, any key, not only back, closes it and is consumed.
        if (searchFragment.isPanelVisible()) {
            searchFragment.hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

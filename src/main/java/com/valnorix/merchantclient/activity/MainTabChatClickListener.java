/*
 * Click handler for the chat tab: tapping it while already on tab 0 scrolls the recent chat list
 * to its first unread conversation; otherwise it switches to tab 0.
 */
package com.valnorix.merchantclient.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.fragment.RecentChatFragment;

/**
 * 主页tabbar消息点击回调
 * */
final class MainTabChatClickListener implements View.OnClickListener {

    final MainActivity mainActivity;

    MainTabChatClickListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (mainActivity.tabHost.getCurrentTab() == 0) {
            Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(
                    mainActivity.getString(R.string.tab_chat));
            // The instanceof check also skips the scroll when no fragment with that tag exists
            // yet.
            if (fragment instanceof RecentChatFragment) {
                ((RecentChatFragment) fragment).scrollToFirstUnread();
            }
        } else {
            mainActivity.tabHost.setCurrentTab(0);
        }

    }

}

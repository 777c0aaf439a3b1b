/*
 * Shows one fragment per tab inside android.R.id.tabcontent, creating each from its class and
 * argument bundle the first time its tab is selected, then attaching and detaching it instead of
 * creating it again. setup must run before addTab, because addTab uses the stored context and
 * fragment manager. onAttachedToWindow links each tab to any fragment the manager restored and
 * detaches all but the current tab's. From then on onTabChanged swaps fragments through
 * doTabChanged before passing the change to the listener given to setOnTabChangedListener. The
 * current tab's tag survives a restart through SavedState.
 */
package com.valnorix.merchantclient.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * TabHost whose tabs show fragments in android.R.id.tabcontent. Each tab's fragment is created
 * once, tagged with the tab's tag, and attached or detached as the current tab changes.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until doTabChanged instantiates it from clss and args, or until a fragment carrying
         * this tag is found in the manager.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** Gives each tab an empty view; the fragment is the real content. */
    static final class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // The view has a minimum size of 0, so TabHost's own content switching adds nothing
            // visible; the fragment in the container is what the user sees.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /** Keeps the current tab's tag across a restart. */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        String curTab;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes, superclass state first and then curTab; the
         * byte parameter is never read.
         */
        SavedState(Parcel in, byte unused) {
            super(in);
            curTab = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(curTab);
        }
    }

    /**
     * Kept in addTab order; doTabChanged scans the whole list for a tag, so if two tabs share a
     * tag the later one is used.
     */
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * The superclass listener is this host, set only in setup; the caller's listener is kept here
     * and called after fragments are switched.
     */
    private TabHost.OnTabChangeListener onTabChangeListener;
    /**
     * The tab whose fragment is attached now, or null before the first switch; its fragment is
     * detached when another tab is chosen.
     */
    private TabInfo lastTab;
    /**
     * Set between onAttachedToWindow and onDetachedFromWindow; fragment transactions run only
     * while it is true, so earlier tab changes just move the tab bar.
     */
    private boolean attached;

    public FragmentTabHost(Context context) {
        super(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers the host itself as the superclass listener, so every tab change reaches
     * onTabChanged.
     */
    public void setup(Context context, FragmentManager manager) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = android.R.id.tabcontent;
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        onTabChangeListener = l;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(context));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        if (attached) {
            // A fragment restored by the manager for this tab is kept but hidden until selected.
            info.fragment = fragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }
        }
        tabs.add(info);
        // The info is added to tabs before TabHost.addTab, because the superclass may make the
        // first tab current and call onTabChanged, which looks the tag up in tabs.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTab = getCurrentTabTag();
        FragmentTransaction ft = null;
        // Fragments restored by the manager are picked up; all but the current one are detached.
        for (TabInfo tab : tabs) {
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTab)) {
                    lastTab = tab;
                } else {
                    if (ft == null) ft = fragmentManager.beginTransaction();
                    ft.detach(tab.fragment);
                }
            }
        }
        attached = true;
        // Passing ft lets the detaches and the current tab's attach or add commit as one
        // transaction; if the current fragment was already attached, lastTab equals it and nothing
        // is added.
        ft = doTabChanged(currentTab, ft);
        if (ft != null) {
            ft.commit();
            // Runs the commit now, so the fragment views exist when attachment returns.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.curTab = getCurrentTabTag();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State this class did not write goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Selecting by tag fires onTabChanged; before attachment this only marks the tab, and
        // onAttachedToWindow then shows its fragment.
        setCurrentTabByTag(ss.curTab);
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) ft.commit();
        }
        if (onTabChangeListener != null) onTabChangeListener.onTabChanged(tabId);
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) newTab = tab;
        }
        // An unknown tag, or the tab already shown, returns the given transaction untouched,
        // possibly null, so no empty transaction is committed.
        if (newTab == null || lastTab == newTab) return ft;
        if (ft == null) ft = fragmentManager.beginTransaction();
        if (lastTab != null && lastTab.fragment != null) ft.detach(lastTab.fragment);
        if (newTab.fragment == null) {
            // Added under the tab's tag so findFragmentByTag finds it again after a restart.
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }
}

package com.valnorix.merchantclient;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Test shadows (named in robolectric.properties) that let the framework's own TabHost and TabSpec code run instead of Robolectric's legacy stand-in, which never fills the TabWidget. */
public final class RealTabHost {
    private RealTabHost() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

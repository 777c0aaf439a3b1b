/*
 * Shows one fragment for tests. onCreate builds the app's loading frame by reflection, gives it
 * the loading-view id, makes it the content view, and then adds the fragment held in the static
 * next field to it.
 */
package com.valnorix.merchantclient;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.ViewGroup;

/** A plain test activity that shows one fragment inside a loading frame (R.id.loadingview), as the app's screens do. */
public class HostActivity extends FragmentActivity {
    public static Fragment next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            java.lang.reflect.Constructor<?> frame = Class.forName("com.valnorix.merchantclient.views.LoadingWrapperFrame")
                    .getConstructor(Context.class, AttributeSet.class);
            frame.setAccessible(true);
            ViewGroup root = (ViewGroup) frame.newInstance(this, null);
            // The id must be set before the transaction below, which finds its container by
            // R.id.loadingview.
            root.setId(R.id.loadingview);
            setContentView(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.loadingview, next).commit();
    }
}

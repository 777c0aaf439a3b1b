package com.valnorix.merchantclient.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.valnorix.merchantclient.UserPrefs;

/**
 * Base of the app's fragments: the page size for list requests and a click listener that
 * subclasses extend.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** Rows asked per list request. */
    protected int pageSize = UserPrefs.pageSize;

    @Override
    public void onClick(View view) {
    }

    /** Makes the fragment's view visible. */
    public void show() {
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /** Hook for subclasses; the base does nothing. */
    public void b() {
    }
}

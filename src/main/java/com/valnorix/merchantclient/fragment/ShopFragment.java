/*
 * Reuses WebViewFragment's setup with the shop layout. Because of the parent's instanceof checks,
 * this subclass opens other http links in WebActivity and leaves the title untouched.
 */
package com.valnorix.merchantclient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.merchantclient.R;

public class ShopFragment extends WebViewFragment {
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_fragment_layout, null);
        initViews(view);
        return view;
    }
}

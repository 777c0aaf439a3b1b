/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package com.valnorix.merchantclient.im;

import android.os.Bundle;

import com.valnorix.merchantclient.activity.BaseActivity;

public class PictureViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

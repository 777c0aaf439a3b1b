/*
 * Shows the im_more_fragment layout, inflated without a parent, and adds no listeners or data
 * loading of its own.
 */
package com.valnorix.merchantclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.merchantclient.R;

public class MoreFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.im_more_fragment, null);
	}

}

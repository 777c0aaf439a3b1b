/*
 * Rebuilds FragmentTabHost.SavedState objects from a Parcel during Android state restore, using
 * the constructor that takes an extra byte argument.
 */
package com.valnorix.merchantclient.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public FragmentTabHost.SavedState createFromParcel(final Parcel in) {
		return new FragmentTabHost.SavedState(in, (byte) 0);
	}

	@Override
	public FragmentTabHost.SavedState[] newArray(final int size) {
		return new FragmentTabHost.SavedState[size];
	}
}

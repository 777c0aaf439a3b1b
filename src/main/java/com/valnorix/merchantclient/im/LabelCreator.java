/*
 * Rebuilds ImListModel.ImModelItem.Label objects from a Parcel by reading one string into
 * labelText, so the writing side must put that string first. newArray returns a typed Label array
 * of the requested size.
 */
package com.valnorix.merchantclient.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for labels
 */
final class LabelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        ImListModel.ImModelItem.Label label = new ImListModel.ImModelItem.Label();
        label.labelText = source.readString();
        return label;
    }

    @Override
    public final Object[] newArray(int size) {
        return new ImListModel.ImModelItem.Label[size];
    }
}

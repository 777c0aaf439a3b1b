/*
 * Rebuilds an ImageEffectTransferModel from a Parcel: two URIs, a tag string, then three
 * Serializable parts read back and cast to their types.
 */
package com.valnorix.merchantclient.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

final class ImageEffectTransferModelCreator
    implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        ImageEffectTransferModel imageeffecttransfermodel = new ImageEffectTransferModel();
        // Reads run in a fixed order because a Parcel keeps no field names; they must stay in the
        // order the fields were written, or every later read gets the wrong data.
        imageeffecttransfermodel.sourceUri = parcel.readParcelable(Uri.class.getClassLoader());
        imageeffecttransfermodel.outputUri = parcel.readParcelable(Uri.class.getClassLoader());
        imageeffecttransfermodel.tag = parcel.readString();
        imageeffecttransfermodel.effectOption = (EffectOption)parcel.readSerializable();
        imageeffecttransfermodel.effectDescriptor = (EffectDescriptor)parcel.readSerializable();
        imageeffecttransfermodel.cropRect = (CropRect)parcel.readSerializable();
        return imageeffecttransfermodel;
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new ImageEffectTransferModel[size];
    }

    ImageEffectTransferModelCreator()
    {
    }
}

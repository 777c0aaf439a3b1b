package com.valnorix.merchantclient.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a photo edit (source and saved image, output file name, filter, stamp and stamp
 * placement) between the photo screens.
 */
public class ImageEffectTransferModel implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ImageEffectTransferModelCreator();

    public Uri sourceUri;
    public Uri outputUri;
    public String tag;
    public EffectOption effectOption;
    public EffectDescriptor effectDescriptor;
    public CropRect cropRect;

    @Override
    public int describeContents() {
        return 0;
    }

    /** Same order as ImageEffectTransferModelCreator reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sourceUri, flags);
        dest.writeParcelable(outputUri, flags);
        dest.writeString(tag);
        dest.writeSerializable(effectOption);
        dest.writeSerializable(effectDescriptor);
        dest.writeSerializable(cropRect);
    }
}

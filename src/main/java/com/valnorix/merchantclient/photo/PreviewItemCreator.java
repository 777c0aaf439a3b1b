package com.valnorix.merchantclient.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PreviewItem的Parcelable构造器
 */
final class PreviewItemCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
		// Fields are read as path, title, checked, id, editedPath; the writer must keep this order.
		// checked is an int where 1 means true.
		item.path = source.readString();
		item.title = source.readString();
		item.checked = source.readInt() == 1;
		item.id = source.readLong();
		item.editedPath = source.readString();
		return item;
	}

	@Override
	public final Object[] newArray(int size) {
		return new PreviewAdapter.PreviewItem[size];
	}
}

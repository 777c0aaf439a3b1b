// Stand-in for the MLSImage library's image holder (not available): only its save callback type.
package com.mlsimage;

import android.net.Uri;

public class MLSImage {
    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}

// Stand-in for the MLSImage filter base (a GPU renderer's filter, not rebuilt): this class is the "no filter" slot.
package com.mlsimage.filter;

import android.content.Context;

public class MLSFilter {
    public MLSFilter() {
    }

    public MLSFilter(Context context) {
    }
}

// Stand-in for an MLSImage effect filter (renderer not rebuilt): named in R.array.filter_class.
package com.mlsimage.filter;

import android.content.Context;

public class MLSBeautyFilter extends MLSFilter {
    public MLSBeautyFilter(Context context) {
        super(context);
    }
}

// Stand-in for an MLSImage effect filter (renderer not rebuilt): named in R.array.filter_class.
package com.mlsimage.filter;

import android.content.Context;

public class MLSAmaroFilter extends MLSFilter {
    public MLSAmaroFilter(Context context) {
        super(context);
    }
}

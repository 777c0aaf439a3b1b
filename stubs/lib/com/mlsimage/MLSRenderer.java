// Stand-in for the MLSImage filter renderer (not available): only its image-set callback type.
package com.mlsimage;

public class MLSRenderer {
    public interface OnSetImageBitmapListener {
        void afterSetImageBitmap();
    }
}

/*
 * Reads the rotation a camera JPEG asks for from its EXIF orientation tag, parsing the bytes in
 * memory so no file is needed.
 */
package com.valnorix.merchantclient.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class ExifUtils {

    private ExifUtils() {
    }

    /** Rotation in degrees (0, 90, 180, 270) given by a JPEG's EXIF orientation; 0 when absent. */
    public static int getRotation(byte[] jpeg) {
        if (jpeg == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag reads as ORIENTATION_NORMAL and falls to the default case, as do
            // mirrored and transposed values, so all of them give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF data is logged and treated as no rotation instead of failing the
            // caller.
            e.printStackTrace();
            return 0;
        }
    }
}
